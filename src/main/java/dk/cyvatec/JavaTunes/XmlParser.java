package dk.cyvatec.JavaTunes;

import java.io.StringReader;
import java.util.Hashtable;
import java.util.Stack;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

import dk.cyvatec.util.Logger;

/**
 * Reads an XML text with the JDK's SAX parser and hands each element to a handler: its name and
 * attributes when it opens, its whole text (trimmed) when it closes, then its name again.
 */
public final class XmlParser
{
	/**
	 * The same callbacks under other names. The second parse adapts it to XmlHandler.
	 */
	public interface Handler
	{
		/** The element's text, given just before onEndTag. */
		void onText(String text);

		void addEntry(String tag, Hashtable attributes);

		void onEndTag(String tag);
	}

	public interface XmlHandler
	{
		void startElement(String name, Hashtable attributes);

		void endElement(String name);

		/** The element's text, given just before endElement. */
		void characters(String value);
	}

	/**
	 * Returns false when the text is not well-formed; the elements before the fault have been
	 * handed on.
	 */
	public static boolean parse(String xml, final XmlHandler handler)
	{
		try
		{
			// The default factory is not namespace-aware, so names are qualified names, prefix
			// included.
			SAXParserFactory.newInstance().newSAXParser().parse(new InputSource(new StringReader(xml)), new DefaultHandler()
			{
				// One text buffer per open element.
				private Stack texts = new Stack();

				public void startElement(String uri, String localName, String qName, Attributes attrs)
				{
					Hashtable table = new Hashtable();
					for (int i = 0; i < attrs.getLength(); i++)
						table.put(attrs.getQName(i), attrs.getValue(i));
					// Each element gets its own buffer, so a parent's text leaves out its
					// children's text.
					texts.push(new StringBuffer());
					handler.startElement(qName, table);
				}

				public void characters(char[] ch, int start, int length)
				{
					// SAX may deliver one text in several pieces, which are joined here. Text
					// outside any element is dropped.
					if (!texts.isEmpty())
						((StringBuffer) texts.peek()).append(ch, start, length);
				}

				public void endElement(String uri, String localName, String qName)
				{
					// "  a b \n" gives "a b". Empty text is still sent.
					handler.characters(texts.pop().toString().trim());
					handler.endElement(qName);
				}
			});
			return true;
		}
		catch (Exception e)
		{
			// Exceptions from the handler also end the parse here and give false.
			Logger.log(e);
			return false;
		}
	}

	public static boolean parse(String xml, final Handler handler)
	{
		return parse(xml, new XmlHandler()
		{
			public void startElement(String name, Hashtable attributes)
			{
				handler.addEntry(name, attributes);
			}

			public void endElement(String name)
			{
				handler.onEndTag(name);
			}

			public void characters(String value)
			{
				handler.onText(value);
			}
		});
	}
}
