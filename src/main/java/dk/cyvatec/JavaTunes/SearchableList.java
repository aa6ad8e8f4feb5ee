package dk.cyvatec.JavaTunes;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JList;
import javax.swing.ListModel;
import javax.swing.text.Position;

/**
* Extends the normal List of Swing with {@see KeyListener} implementation
* allowing single char typing with automatic skipping to entries
* matching the typed character.
*
* Mouse events are handled by {@see ListMouseHandler}.
*
*/
class SearchableList extends JList implements KeyListener
{
  /**
   * Position and key of the previous jump, used to step through rows on repeated presses of the
   * same key.
   */
  private int lastMatch = -1;

  private char lastKey = '_';

  protected ListModel model;

  /**
   * This constructor registers no key or mouse listeners, unlike the model constructor.
   */
  public SearchableList()
  {
    this.model = this.getModel();
  }

  public SearchableList(final ListModel model)
  {
    super(model);
    this.model = model;
    this.addKeyListener(this);
    final ListMouseHandler handler = new ListMouseHandler();
    this.addMouseMotionListener(handler);
    this.addMouseListener(handler);
  }

  /**
  * Fired on real key type by the user.
  *
  * @see KeyListener
  */
  public void keyTyped(final KeyEvent e)
  {
    char key = e.getKeyChar();
    key = Character.toLowerCase(key);
    // After the onEnter hook, selection moves down one row and stays put on the last row.
    if (key == KeyEvent.VK_ENTER) {
      onEnter();
      final int max = model.getSize();
      final int selectedIndex = this
          .getMaxSelectionIndex();
      if (selectedIndex < max - 1) {
        this.setSelectedIndex(selectedIndex + 1);
        this.ensureIndexIsVisible(selectedIndex + 1);
      }
    } else if (key == KeyEvent.VK_DELETE) {
      onDelete();
    } else if (!Character.isLetterOrDigit(key)) {
      // Only consider key if is alphanumeric.
    } else {
      int x = 0;
      final int cnt = model.getSize();
      // Repeating the same key steps to the next row only if it also accepts the key. Otherwise
      // lastKey is reset so the next press searches from the top.
      if (lastKey == key) {
        if (lastMatch >= cnt - 1) {
          lastKey = '_';
          return;
        }
        if (!((TextFilter) model.getElementAt(lastMatch + 1))
            .matchesKey(key)) {
          lastKey = '_';
          return;
        }
        lastMatch++;
        x = lastMatch;
        this.ensureIndexIsVisible(x);
        this.setSelectedIndex(x);
        lastKey = key;
        return;
      }
      for (x = 0; x < cnt; x++) {
        // Every list element must be a TextFilter, or the cast throws.
        if (((TextFilter) model.getElementAt(x))
            .matchesKey(key)) {
          lastMatch = x;
          this.ensureIndexIsVisible(x);
          this.setSelectedIndex(x);
          lastKey = key;
          return;
        }
      }
    }
  }

  public void onEnter()
  {
    // Do nothing, this method is meant as an extension point
  }

  /**
   * Returning -1 turns off JList's own prefix navigation so it does not compete with keyTyped.
   */
  public int getNextMatch(final String prefix, final int startIndex,
      final Position.Bias bias)
  {
    // Swing's built-in prefix matching is disabled
    return -1;
  }

  public void keyPressed(final KeyEvent e)
  {
    // Not needed
  }

  public void onDelete()
  {
    // Empty implementation to be extended
  }

  /**
  *
  * @see KeyListener
  */
  public void keyReleased(final KeyEvent e)
  {
    this.onRelease();
  }

  public void onRelease()
  {
    // Fired on keyReleased
    // Empty implementation to be optionally extended
  }
}
