import javax.microedition.lcdui.Graphics;

/**
 * The game screen: a square that moves on with the frames that MainCanvas counts, and the Menu
 * soft key.
 */
public final class GameScreen
{
	public int frames = 0;
	
	private int pressedKey = 0;
	
	private int nextScreen = 0;
	
	public GameScreen( final int id )
	{
	}
	
	public final int nextScreen()
	{
		// A paused game drops to the menu; the switch clears the mark.
		return X.paused ? 5 : nextScreen;
	}
	
	public final void keyPressed( final int keyCode, final int gameAction )
	{
		pressedKey = keyCode;
	}
	
	public final void keyReleased( final int keyCode, final int gameAction )
	{
		// A key acts only when it was pressed on this screen.
		if ( keyCode == pressedKey && ( keyCode == MainCanvas.KEY_MENU || keyCode == MainCanvas.KEY_BACK || keyCode == MainCanvas.KEY_CANCEL ) )
		{
			nextScreen = 5;
		}
	}
	
	public final void paint( final Graphics g )
	{
		g.setColor( 0 );
		g.fillRect( 0, 0, 360, 480 );
		
		g.setColor( 0x00a0ff );
		// The square steps 4 pixels a frame and wraps every 80 frames; frame 85 puts it at 340 %
		// 320 = 20.
		g.fillRect( frames * 4 % 320, 200, 40, 40 );
		
		final MainCanvas canvas = X.midlet.canvas;
		
		softKey( g, "Menu", canvas.altX, canvas.altY, canvas.altWidth, canvas.altHeight );
	}
	
	/**
	 * A soft-key label in its rectangle, given in the pointer's halved coordinates.
	 */
	static void softKey( final Graphics g, final String label, final int x, final int y, final int width, final int height )
	{
		g.setColor( 0x404040 );
		// The rectangle is doubled to painted size; the alt rectangle (120, 210, 60, 30) fills x
		// 240 to 360 and y 420 to 480.
		g.fillRect( x * 2, y * 2, width * 2, height * 2 );
		
		g.setColor( 0xffffff );
		// x * 2 + width is the centre of the doubled rectangle, and the text's top sits half a
		// font height above its middle.
		g.drawString( label, x * 2 + width, y * 2 + height - g.getFont().getHeight() / 2, Graphics.TOP | Graphics.HCENTER );
	}
}
