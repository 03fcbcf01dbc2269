package tangram.swing.textfield;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

// this class uses PlainDocument to restrict input into a text field
@SuppressWarnings("serial")

public class TngTextFieldFilter extends PlainDocument {
  public static final String LOWERCASE = "abcdefghijklmnopqrstuvwxyz";
  public static final String UPPERCASE = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
  public static final String ALPHA = LOWERCASE + UPPERCASE;
  public static final String NUMERIC = "0123456789";
  public static final String DECIMAL_POINT = ".";
  public static final String DECIMAL_COMMA = ",";
  public static final String FLOAT = NUMERIC + DECIMAL_POINT + DECIMAL_COMMA;
  public static final String ALPHA_NUMERIC = ALPHA + NUMERIC;
  public static final String UPPERCASE_NUMERIC = UPPERCASE + NUMERIC;
  /**
   * These are marker values, not character sets. They make insertString convert case and skip the
   * character check.
   */
  public static final String UPPERCASE_ALL = "up";
  public static final String LOWERCASE_ALL = "low";

  protected int maxLength = -1;
  protected String acceptedChars = null;
  protected boolean negativeAccepted = false;

  public TngTextFieldFilter() {
    this(null, -1);
  }

  public TngTextFieldFilter(int maxLength) {
    this(null, maxLength);
  }

  public TngTextFieldFilter(String acceptedchars) {
    this(acceptedchars, -1);
  }

  public TngTextFieldFilter(String acceptedchars, int maxLength) {
    acceptedChars = acceptedchars;
    this.maxLength = maxLength;
  }

// Accepted chars get a restriction on inserting the minus character in text:
// only one minus can be inserted and not in the middle or at the end of text.
  public void setNegativeAccepted(boolean negativeaccepted) {
    // Only these three exact sets can gain a minus; for any other set, or false, the call has no
    // effect.
    if (negativeaccepted && (acceptedChars.equals(NUMERIC) ||
       (acceptedChars.equals(FLOAT)) ||
       (acceptedChars.equals(ALPHA_NUMERIC)))) {
      negativeAccepted = negativeaccepted;
      acceptedChars += "-";
    }
  }

  public void insertString(int offset, String str, AttributeSet attr)
    throws BadLocationException {
    if (str == null) return;
// a problem occured where if a lot of text is pasted into a
// field that already has characters in it, then it would exceed
// the set limit
    if ((maxLength > 0) && ((getLength() + str.length()) > maxLength)) return;
// if they haven't specified a list of accepted chars, then
// allow all
    if (acceptedChars == null) {
      super.insertString(offset, str, attr);
      return;
    }
// if they typed a lowercase character, see if we've specified
// that we only want uppercase accepted
    if (acceptedChars.equals(UPPERCASE_ALL)) {
      str = str.toUpperCase();
      super.insertString(offset, str, attr);
      return;
    }
// if they typed a uppercase character, see if we've specified
// that we only want lowercase accepted
    if (acceptedChars.equals(LOWERCASE_ALL)) {
      str = str.toLowerCase();
      super.insertString(offset, str, attr);
      return;
    }
    // Case is converted before the character check, so letters of the other case still pass for
    // these sets.
    if (acceptedChars.equals(UPPERCASE) || acceptedChars.equals(UPPERCASE_NUMERIC))
      str = str.toUpperCase();
    else if (acceptedChars.equals(LOWERCASE))
      str = str.toLowerCase();

    // A single unaccepted character rejects the entire string.
    for (int i=0; i<str.length(); i++)
      if (acceptedChars.indexOf(String.valueOf(str.charAt(i))) == -1)
        return;
    if (acceptedChars.equals(FLOAT) || ((acceptedChars.equals(FLOAT + "-")) && negativeAccepted)) {
      // A point is stored as a comma, so there can be only one decimal separator: "1,5" followed
      // by "." is rejected.
      str = str.replace(DECIMAL_POINT.charAt(0), DECIMAL_COMMA.charAt(0));
      if ((str.indexOf(DECIMAL_COMMA) != -1 ) && (getText(0, getLength()).indexOf(DECIMAL_COMMA) != -1 ))
        return;
    }
    // A minus is allowed only once, as the first character of an insert placed at offset 0.
    if ((negativeAccepted) && (str.indexOf("-") != -1) && ((str.lastIndexOf("-") != 0) || (offset != 0) || (getText(0, getLength()).indexOf("-") != -1))) return;
    super.insertString(offset, str, attr);
  }
}
