/*
 * Full-screen canvas that runs a fixed-rate frame loop: run() repaints on its own thread, and
 * paint() sets up the board and first screen on first call. Each frame, paint() asks the current
 * screen for the next screen id, redraws the board border while redraws are pending, then paints
 * the active screen. Key events go to whichever of the menu or game screen is set. Pointer
 * positions are offset, halved and tested against two rectangles, which turn a release into a
 * confirm or cancel key pair. startGame begins the loop and stopGame ends it.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class MainCanvas extends Canvas implements Runnable
{
	/**
	 * These values are read from the shared byte table during class initialisation, so the table
	 * is loaded before any instance exists.
	 */
	public static final int KEY_CONFIRM = dataAt( 0x14 );
	public static final int KEY_CANCEL = dataAt( 0x15 );
	
	public static final int KEY_MENU = dataAt( 0x1e );
	
	public static final int KEY_BACK = dataAt( 0x1d );
	
	/**
	 * Frames that still need the board drawn: paint consumes one per frame, changeScreen adds 2
	 * and sizeChanged adds 3.
	 */
	public int pendingRedraws;
	
	private int screenId;
	
	private boolean needsClear;
	
	public boolean pointerDown;
	public boolean released;
	
	private GameScreen gameScreen = null;
	private MenuScreen menuScreen = null;
	private volatile Thread gameThread = null;
	private long frameStart = 0;
	private long lastFrame = 0;
	private boolean needsInit = true;
	private int screenWidth = 0;
	private int screenHeight = 0;
	
	public Board board;
	
	public int offsetX;
	public int offsetY;
	
	public int pointerX = 0;
	public int pointerY = 0;
	
	public boolean inHit = false;
	public int hitX = 0;
	public int hitY = 0;
	public int hitWidth = 0;
	public int hitHeight = 0;
	
	public boolean inAlt = false;
	public int altX = 0;
	public int altY = 0;
	public int altWidth = 0;
	public int altHeight = 0;
	
	protected final void updateHitState()
	{
		// The bounds are strict, so a point on an edge is outside. For example, with hitX 10 and
		// hitWidth 20, only x values 11 to 29 count.
		this.inHit = pointerX > hitX && pointerY > hitY && pointerX < hitX + hitWidth && pointerY < hitY + hitHeight;
		
		this.inAlt = pointerX > altX && pointerY > altY && pointerX < altX + altWidth && pointerY < altY + altHeight;
	}
	
	/**
	 * An index past the end of the table returns false instead of throwing.
	 */
	public final static boolean hasFlag( final int index, final int mask )
	{
		if ( data == null )
		{
			data = X.B();
		}
		
		if ( index < data.length )
		{
			return ( ( data[ index ] & mask ) > 0 );
		}
		
		return false;
	}
	
	private static int frameDelay = 25;
	
	public final static int getFrameDelay( )
	{
		return frameDelay;
	}
	
	public static byte[] data;
	
	/**
	 * There is no bounds check, so an index past the table throws. Values are signed bytes in the
	 * range -128 to 127.
	 */
	public final static int dataAt( final int index )
	{
		if ( data == null )
		{
			data = X.B();
		}
		
		return data[ index ];
	}
	
	public MainCanvas( final int screenId )
	{
		pendingRedraws = 1;
			
		this.needsClear = true;
		
		offsetX = 0;
		offsetY = 0;
		
		pointerX = 0;
		pointerY = 0;
		
		inHit = false;
		hitX = 0;
		hitY = 0;
		hitWidth = 0;
		hitHeight = 0;
				
		inAlt = false;
		altX = 0;
		altY = 0;
		altWidth = 0;
		altHeight = 0;
		
		pointerDown = false;
		released = false;
		
		this.screenId = screenId;
		
		setFullScreenMode( true );
		
	}
	
	private void handleKey( final boolean isPressed, final int keyCode )
	{
		int gameCode = 0;
		
		try
		{
			// A code that is not a valid key may make getGameAction throw; gameCode then stays 0
			// and the raw code is still delivered.
			gameCode = getGameAction( keyCode );
		}
		catch ( final Exception e )
		{
		}
		
		if ( menuScreen != null )
		{
			if ( isPressed )
			{
				menuScreen.keyPressed( keyCode, gameCode );
			}
			else
			{
				menuScreen.keyReleased( keyCode, gameCode );
			}
		}
		
		if ( gameScreen != null )
		{
			if ( isPressed )
			{
				gameScreen.keyPressed( keyCode, gameCode );
			}
			else
			{
				gameScreen.keyReleased( keyCode, gameCode );
			}
		}
	}
	
	public final void drawBoard( final Graphics g )
	{
		if ( this.board.image == null )
		{
			return;
		}
		
		// i takes the values 0, 2, 4 and 6. Each pass draws piece i at the left edge and piece i+1
		// flush with the right edge, and rowY advances the row by board.pieceHeight each pass.
		for ( int i=0 ; i<8 ; i+=2 )
		{
			// With pieceHeight 40, rowY is 0, 40, 80 and 120. The -112 cancels the 112 translation
			// set in paint, so the first row starts at the canvas top.
			final int rowY = i * board.pieceHeight >> 1;
			
			board.drawPiece( g, i + 0, 0, -112 + rowY );
			board.drawPiece( g, i + 1, 0 + screenWidth - board.pieceWidth, -112 + rowY );
		}
	}
		
	public final static void setFrameDelay( final int ms )
	{
		frameDelay = ms;
	}
	
	protected final void setHitRect( final int x, final int y, final int width, final int height )
	{
		hitX = x;
		hitY = y;
		hitWidth = width;
		hitHeight = height;
	}
	
	protected final void setAltRect( final int x, final int y, final int width, final int height )
	{
		altX = x;
		altY = y;
		altWidth = width;
		altHeight = height;
	}
	
	/**
	 * An id of 0 keeps the current screen. Otherwise both screens are dropped first so that only
	 * the new one is set: 5 builds a menu, and any other id builds a game screen with that id.
	 */
	protected final void changeScreen( final int id )
	{
		if ( id != 0 )
		{
			X.ClearPaused();
			
			menuScreen = null;
			gameScreen = null;
			
			System.gc();
			
			setFrameDelay( 25 );
			
			screenId = id;
			
			if ( screenId == 5 )
			{
				menuScreen = new MenuScreen();
			}
			else
			{
				gameScreen = new GameScreen( screenId );
			}
			
			frameStart = System.currentTimeMillis();
			
			pendingRedraws += 2;
		}
	}
	
	protected final void hideNotify()
	{
		X.SetPaused();
	}
	
	protected final void keyPressed( final int keyCode )
	{
		handleKey( true, keyCode );
	}
	
	protected final void keyReleased( final int keyCode )
	{
		handleKey( false, keyCode );
	}
	
	protected final void paint( final Graphics g )
	{
		// The one-time black fill covers the canvas before any board or screen is drawn.
		if ( needsClear )
		{
			needsClear = false;
			
			g.setColor( 0 );
			g.fillRect( 0, 0, 1024, 1024 );
		}
		
		// This runs on the first paint, so the board exists before drawBoard and the initial
		// screen id from the constructor is applied.
		if ( needsInit )
		{
			needsInit = false;
			
			screenWidth = getWidth();
			screenHeight = getHeight();
			
			screenWidth = 360;
			screenHeight = 640;
			
			board = new Board( 1, "/k81.hex" );
			
			changeScreen( this.screenId );
			
			offsetX = ( 0 );
			offsetY = ( 112 );
		}
		
		g.translate( offsetX, offsetY );
		
		try
		{
			// Any exception from here to the end of the frame is swallowed, so one failing frame
			// does not stop the loop.
			int newScreen = 0;
			
			if ( gameScreen != null )
			{
				gameScreen.frames++;
			}
			
			if ( gameScreen != null )
			{
				newScreen = gameScreen.nextScreen();
			}
			
			if ( menuScreen != null )
			{
				newScreen = menuScreen.nextScreen();
			}
			
			changeScreen( newScreen );
			
			if ( pendingRedraws > 0 )
			{
				--pendingRedraws;
				
				// Negating the offset puts the clip at the real top-left, so the board may draw
				// over the whole screen.
				g.setClip( - offsetX, - offsetY, screenWidth, screenHeight );
				drawBoard( g );
			}
			
			// Screens draw inside a 360 by 480 area starting at the translated origin.
			g.setClip( 0, 0, 360, 480 );
			
			if ( gameScreen != null )
			{
				gameScreen.paint( g );
			}
			
			if ( menuScreen != null )
			{
				menuScreen.paint( g );
			}
		}
		catch ( Exception e )
		{
		}
		
		// This restores the original origin for the next paint.
		g.translate( -offsetX, -offsetY );
	}
	
	protected final void pointerDragged( final int x, final int y )
	{
		pointerX = x - offsetX;
		pointerY = y - offsetY;
		
		// For example, a touch at (200, 312) with offset (0, 112) becomes (100, 100).
		pointerX = pointerX >> 1;
		pointerY = pointerY >> 1;
		
		updateHitState();
	}
	
	protected final void pointerPressed( final int x, final int y )
	{
		pointerX = x - offsetX;
		pointerY = y - offsetY;
		
		pointerX = pointerX >> 1;
		pointerY = pointerY >> 1;
		
		updateHitState();
		
		if ( menuScreen != null )
		{
			menuScreen.pointerPressed( pointerX, pointerY, inHit || inAlt );
		}
		
		pointerDown = true;
	}
	
	protected final void pointerReleased( final int x, final int y )
	{
		pointerX = x - offsetX;
		pointerY = y - offsetY;
		
		pointerX = pointerX >> 1;
		pointerY = pointerY >> 1;
		
		// inHit and inAlt are not recomputed here, so they still reflect the last press or drag.
		// The menu gets the first chance; only if it returns false does a hit become confirm or an
		// alt hit become cancel.
		if ( menuScreen != null )
		{
			if ( !menuScreen.pointerReleased( pointerX, pointerY, inHit || inAlt ) )
			{
				if ( inHit )
				{
					keyPressed( KEY_CONFIRM );
					keyReleased( KEY_CONFIRM );
				}
				else if ( inAlt )
				{
					keyPressed( KEY_CANCEL );
					keyReleased( KEY_CANCEL );
				}
			}
		}
		
		if ( gameScreen != null )
		{
		
			if ( inHit )
			{
				keyPressed( KEY_CONFIRM );
				keyReleased( KEY_CONFIRM );
			}
			else if ( inAlt )
			{
				keyPressed( KEY_CANCEL );
				keyReleased( KEY_CANCEL );
			}
		}
		
		pointerDown = false;
		released = true;
	}
	
	public final void run()
	{
		long delay;
		boolean wasRun = false;
		
		try
		{
			// The loop ends once stopGame clears gameThread or startGame replaces it, after the
			// current wait.
			while ( Thread.currentThread() == gameThread )
			{
				wasRun = true;
				
				frameStart = System.currentTimeMillis();
				
				// A long gap since the previous frame pauses the game
				if ( ( lastFrame != 0 ) && ( frameStart - lastFrame ) > 2500 )
				{
					X.SetPaused();
				}
				
				lastFrame = frameStart;
								
				// stopGame may clear the field between the loop test and this check.
				if ( gameThread != null )
				{
					repaint();
					serviceRepaints();
				}
				
				// With frameDelay 25 and a 10 ms frame, the wait is 15 ms; with a 30 ms frame it
				// is -5, which becomes the 2 ms minimum.
				delay = ( frameStart + frameDelay ) - System.currentTimeMillis();
				
				if ( delay <= 0 )
				{
					delay = 2L;
				}
				
				synchronized ( this )
				{
					this.wait( delay );
				}
			}
		}
		catch ( final InterruptedException ex )
		{
			ex.printStackTrace();
		}
		
		// Exit is called only if this thread ran at least one frame.
		if ( wasRun )
		{
			X.Exit();
		}
	}
	
	protected final void sizeChanged( final int w, final int h )
	{
		pendingRedraws += 3;
	}
	
	public final synchronized void startGame()
	{
		// A second call replaces the thread, so the earlier thread leaves its loop and then calls
		// Exit.
		gameThread = new Thread( this );
		gameThread.start();
	}
	
	public final synchronized void stopGame()
	{
		gameThread = null;
	}
}
