/*
 * Moves a highlight over two entries and turns a key release or a pointer release into a choice,
 * read back through nextScreen(). A key counts only when its press also came to this screen. A
 * pointer choice needs its press and its release on the same entry. Choosing entry 0 asks for
 * screen 1, and any other entry stops the canvas loop.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The menu screen (screen 5): Play opens the game screen, Exit ends the program. Its layout is
 * in the pointer's halved coordinates, 180x240, and painted at twice that size.
 */
public final class MenuScreen
{
	/**
	 * The order matters: choose opens the game for index 0 and exits for every other index.
	 */
	private static final String[] ENTRIES = { "Play", "Exit" };
	
	private static final int ENTRY_LEFT = 20;
	private static final int ENTRY_TOP = 80;
	private static final int ENTRY_WIDTH = 140;
	private static final int ENTRY_HEIGHT = 40;
	
	private int selected = 0;
	
	private int pressedKey = 0;
	
	private int pressedEntry = -1;
	
	private int nextScreen = 0;
	
	public final int nextScreen()
	{
		return nextScreen;
	}
	
	public final void keyPressed( final int keyCode, final int gameAction )
	{
		pressedKey = keyCode;
		
		if ( gameAction == Canvas.UP && selected > 0 )
		{
			--selected;
		}
		else if ( gameAction == Canvas.DOWN && selected < ENTRIES.length - 1 )
		{
			++selected;
		}
	}
	
	public final void keyReleased( final int keyCode, final int gameAction )
	{
		// A key acts only when it was pressed on this screen.
		if ( keyCode != pressedKey )
		{
			return;
		}
		
		if ( gameAction == Canvas.FIRE || keyCode == MainCanvas.KEY_CONFIRM )
		{
			choose( selected );
		}
		else if ( keyCode == MainCanvas.KEY_CANCEL || keyCode == MainCanvas.KEY_BACK )
		{
			// Cancel and back pick Exit whatever entry is highlighted.
			choose( 1 );
		}
	}
	
	public final void pointerPressed( final int x, final int y, final boolean onSoftKey )
	{
		// A press on a soft key never marks an entry; -1 means no entry is held.
		pressedEntry = onSoftKey ? -1 : entryAt( x, y );
		
		if ( pressedEntry >= 0 )
		{
			selected = pressedEntry;
		}
	}
	
	public final boolean pointerReleased( final int x, final int y, final boolean onSoftKey )
	{
		final int entry = pressedEntry;
		
		// Cleared before the check, so a second release without a new press chooses nothing.
		pressedEntry = -1;
		
		// A press at y=100 (entry 0) released at y=140 (entry 1) does nothing.
		if ( entry < 0 || entry != entryAt( x, y ) )
		{
			return false;
		}
		
		choose( entry );
		
		return true;
	}
	
	private int entryAt( final int x, final int y )
	{
		// With two entries the band is x 20..159 and y 80..159.
		if ( x < ENTRY_LEFT || x >= ENTRY_LEFT + ENTRY_WIDTH || y < ENTRY_TOP || y >= ENTRY_TOP + ENTRIES.length * ENTRY_HEIGHT )
		{
			return -1;
		}
		
		// For example, y=125 gives (125-80)/40 = 1, Exit.
		return ( y - ENTRY_TOP ) / ENTRY_HEIGHT;
	}
	
	private void choose( final int entry )
	{
		if ( entry == 0 )
		{
			nextScreen = 1;
		}
		else
		{
			// MainCanvas.run then calls X.Exit.
			X.midlet.canvas.stopGame();
		}
	}
	
	public final void paint( final Graphics g )
	{
		g.setColor( 0 );
		g.fillRect( 0, 0, 360, 480 );
		
		for ( int i=0 ; i<ENTRIES.length ; i++ )
		{
			// Painted at double size: entry 1 starts at (80+40)*2 = 240.
			final int y = ( ENTRY_TOP + i * ENTRY_HEIGHT ) * 2;
			
			g.setColor( i == selected ? 0xc08000 : 0x404040 );
			g.fillRect( ENTRY_LEFT * 2, y + 4, ENTRY_WIDTH * 2, ENTRY_HEIGHT * 2 - 8 );
			
			g.setColor( 0xffffff );
			// 180 is the middle of the 360-wide area, and ENTRY_HEIGHT is half of the doubled box
			// height, so the label sits centred in its box.
			g.drawString( ENTRIES[ i ], 180, y + ENTRY_HEIGHT - g.getFont().getHeight() / 2, Graphics.TOP | Graphics.HCENTER );
		}
		
		final MainCanvas canvas = X.midlet.canvas;
		
		GameScreen.softKey( g, "Select", canvas.hitX, canvas.hitY, canvas.hitWidth, canvas.hitHeight );
		GameScreen.softKey( g, "Exit", canvas.altX, canvas.altY, canvas.altWidth, canvas.altHeight );
	}
}
