package app.panel;

import javax.swing.SwingConstants;

import tangram.swing.button.TngButton;

/**
 * Large button of the operation menu: the icon above a centred text, whose <br> tags break the
 * line.
 */
public class PanelOperationButton extends TngButton
	{
	public PanelOperationButton()
		{
		setVerticalTextPosition(SwingConstants.BOTTOM);
		setHorizontalTextPosition(SwingConstants.CENTER);
		}

	/**
	 * The text is wrapped in HTML, so a <br> in it renders as a line break.
	 */
	public void setText(String text)
		{
		super.setText("<html><center>" + text + "</center></html>");
		}
	}
