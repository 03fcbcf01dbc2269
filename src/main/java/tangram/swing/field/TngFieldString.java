package tangram.swing.field;

import tangram.swing.TngNovalidException;
import tangram.swing.TngValuable;

public class TngFieldString extends TngField implements TngValuable
  {
  // format textu
  public static final int FORMAT_TEXT = 0;
  // format textu, automaticka konverzia na velke pismena
  public static final int FORMAT_UPPERCASE = 1;
  // format textu, automaticka konverzia na male pismena
  public static final int FORMAT_LOWERCASE = 2;
  // format textu, male a velke pismena konvertuje na velke
  // znaky za '~' nahradi otaznikom
  public static final int FORMAT_CODE = 3;

  // navratova hodnota je triedy String
  @Override
  public Class getValueClass()
    {
    return String.class;
    }

  // navratova hodnota je textovy obsah polozky
  @Override
  public Object getValue() throws Exception
    {
    return getString();
    }

  // vrati texovy obsah polozky
  // vyvola vynimku ak je text neplatny
  public String getString() throws TngNovalidException
    {
    // Runs the check first so valueError describes the current text and not an earlier one.
    check();
    if (valueError != null)
      throw new TngNovalidException(this, valueError);
    return getText();
    }

  // vrati textovy obsah policky, ked je text neplatny tak vrati default
  public String getStringDef(String def)
    {
    check();
    if (valueError != null)
      return def;
    return getText();
    }

  // nastavi novu hodnotu do polozky a naformatuje ju
  public void setString(String text)
    {
    setTextAndCheck(text);
    }

  //---------------------------------------------------------------------------------------------------------------
  
  // konroluje hzodnotu ovyplnenie polozky
  @Override
  protected String valueCheck(String text)
    {
    String e;
    e = super.valueCheck(text);
    if (e != null) return e;
    // A valueSize of 0 or less means no length limit.
    if (valueSize > 0 && text.length() > valueSize) return "D\u013a\u017eka textu v polo\u017eke presiahla maximum " + valueSize + " znakov.";
    // Text that reformatting would change is invalid, e.g. "abc" under FORMAT_UPPERCASE fails
    // because reformatText gives "ABC".
    if (!text.equals(reformatText(text))) return "Polo\u017eka obsahuje neplatn\u00fd znak pre form\u00e1t " + getFormatNameUser() + ".";
    return null;
    }

  // maximalna velkost plnenia polozky v poctoch znakov
  protected int valueSize = 0;

  public int getValueSize()
    {
    return valueSize;
    }

  public void setValueSize(int size)
    {
    if (valueSize == size)
      return;
    // A new size can change whether the current text is valid, so lastCheckedText is reset.
    lastCheckedText = null;
    valueSize = size;
    }

  // format textu
  protected int valueFormat = FORMAT_TEXT;

  public int getValueFormat()
    {
    return valueFormat;
    }

  public void setValueFormat(int format)
    {
    if (valueFormat == format)
      return;
    lastCheckedText = null;
    valueFormat = format;
    }

  // prevedie text na pozadovany format
  public String reformatText(String text)
    {
    // Null and empty text are returned unchanged.
    if (text == null || text.length() == 0)
      return text;
    // Cuts to valueSize before converting, e.g. "abcdef" with size 4 and uppercase gives "ABCD".
    if (valueSize > 0 && text.length() > valueSize)
      text = text.substring(0, valueSize);
    if (valueFormat == FORMAT_UPPERCASE)
      return text.toUpperCase();
    if (valueFormat == FORMAT_LOWERCASE)
      return text.toLowerCase();
    if (valueFormat == FORMAT_CODE)
      return toCode(text);
    return text;
    }
  
  // prevedie text na velke pismena, znaky za '~' nahradi otaznikom
  protected String toCode(String text)
    {
    StringBuilder code = new StringBuilder(text.length());
    // Converts to uppercase first, so only characters that stay above '~' are replaced.
    text = text.toUpperCase();
    for(int i = 0; i < text.length(); i++)
      {
      char c = text.charAt(i);
      // Every character above '~' becomes '?', e.g. "ab~č" gives "AB~?". Control characters below
      // space are kept.
      if (c > '~')
          c = '?';
      code.append(c);
      }
    return code.toString();
    }

  // mena formatov pre uzivatela a pre Designera
  private static final String[] formatNamesUser = { "text", "ve\u013ek\u00e9 p\u00edsmen\u00e1", "mal\u00e9 p\u00edsmen\u00e1", "k\u00f3d" };
  private static final String[] formatNamesDesign = { "text", "uppercase", "lowercase", "code" };

  public String getFormatNameUser()
    {
    // Format values at or above the array length show as "text".
    int i = valueFormat >= formatNamesUser.length ? 0 : valueFormat;
    return formatNamesUser[i];
    }

  public String getFormatNameDesign()
    {
    int i = valueFormat >= formatNamesDesign.length ? 0 : valueFormat;
    return formatNamesDesign[i];
    }
  
  // vrati popis polozky do Designera
  @Override
  protected String getDesignInfo()
    {
    String h;
    h = super.getDesignInfo();
    // For size 20 and FORMAT_UPPERCASE this appends "(20) uppercase".
    h += "(" + valueSize + ")";
    h += " " + getFormatNameDesign();
    return h;
    }
}
