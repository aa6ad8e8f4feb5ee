/*
 * Builds XML text in a buffer. openTag pushes each tag on a stack so that closeTag closes the most
 * recent one, and writeElement writes a single tag with its value.
 */
package dk.cyvatec.JavaTunes;

import java.util.Stack;

import dk.cyvatec.util.StringUtils;

final class XmlWriter
{
	StringBuffer buffer = new StringBuffer(16384);
	Stack openTags = new Stack();
	
	public final void openTag(String tag)
	{
		this.buffer.append("<" + tag + ">\n");
		this.openTags.push(tag);
	}
	
	public final void closeTag()
	{
		String tag = (String)this.openTags.pop();
		this.buffer.append("</" + tag + ">\n");
	}
	
	public final void writeElement(String tag, String value)
	{
		buffer.append("<");
		buffer.append(tag);
		buffer.append(">");
		String s = value;
		if (value == null) s = "";
		else
		{
			// Angle brackets become spaces and & becomes &amp;, so a value can't open or close
			// tags; newlines become ". ".
			s = s.replace('>',' ');
			s = s.replace('<',' ');
			s = StringUtils.replace(s, "&", "&amp;");
			s = StringUtils.replace(s, "\n", ". ");
		}
		
		buffer.append(s);		
		buffer.append("</");
		buffer.append(tag);
		buffer.append(">\n");		
	}
}
