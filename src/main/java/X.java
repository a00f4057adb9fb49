import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet that the host starts: it shows the MainCanvas, keeps the pause mark and reads the
 * device table.
 */
public final class X extends MIDlet
{
	/**
	 * Set on the first start; the screens reach the canvas through it.
	 */
	static X midlet;
	
	/**
	 * Set by pauseApp, hideNotify and a long frame gap, and cleared by every screen switch; only
	 * GameScreen reads it.
	 */
	static boolean paused;
	
	MainCanvas canvas;
	
	protected final void startApp()
	{
		// Only the first start builds the canvas: a second startGame would end the running loop.
		if ( canvas == null )
		{
			midlet = this;
			
			// Screen 5 is the menu.
			canvas = new MainCanvas( 5 );
			
			// The touch soft keys, in the 180x240 pointer area: confirm bottom-left, cancel
			// bottom-right.
			canvas.setHitRect( 0, 210, 60, 30 );
			canvas.setAltRect( 120, 210, 60, 30 );
			
			canvas.startGame();
		}
		
		Display.getDisplay( this ).setCurrent( canvas );
	}
	
	protected final void pauseApp()
	{
		SetPaused();
	}
	
	protected final void destroyApp( final boolean unconditional )
	{
		canvas.stopGame();
	}
	
	/**
	 * The device table that MainCanvas.dataAt and MainCanvas.hasFlag read.
	 */
	public static byte[] B()
	{
		return read( "/device.bin" );
	}
	
	public static void SetPaused()
	{
		paused = true;
	}
	
	public static void ClearPaused()
	{
		paused = false;
	}
	
	public static void Exit()
	{
		midlet.notifyDestroyed();
	}
	
	/**
	 * A resource's bytes, or null when it cannot be read.
	 */
	static byte[] read( final String name )
	{
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		
		try
		{
			final InputStream in = X.class.getResourceAsStream( name );
			final byte[] buffer = new byte[ 1024 ];
			
			// getResourceAsStream gives null for a missing resource, so reading throws and the
			// method returns null; read gives -1 at the end, which ends the loop.
			for ( int n = in.read( buffer ) ; n > 0 ; n = in.read( buffer ) )
			{
				out.write( buffer, 0, n );
			}
			
			in.close();
		}
		catch ( final Exception e )
		{
			return null;
		}
		
		return out.toByteArray();
	}
}
