import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * The board: one image cut into pieces of B x I that stand in a number of columns. The resource
 * holds the piece width and height as two shorts, then the image's PNG bytes.
 */
public final class Z
{
	public Image Z = null;
	
	public int B;
	
	public int I;
	
	private final int columns;
	
	public Z( final int columns, final String name )
	{
		this.columns = columns;
		
		final byte[] bytes = X.read( name );
		
		try
		{
			B = ( bytes[ 0 ] << 8 ) | ( bytes[ 1 ] & 0xff );
			I = ( bytes[ 2 ] << 8 ) | ( bytes[ 3 ] & 0xff );
			
			Z = Image.createImage( bytes, 4, bytes.length - 4 );
		}
		catch ( final Exception e )
		{
		}
	}
	
	public final void I( final Graphics g, final int piece, final int x, final int y )
	{
		g.drawRegion( Z, piece % columns * B, piece / columns * I, B, I, Sprite.TRANS_NONE, x, y, Graphics.TOP | Graphics.LEFT );
	}
}
