import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * The board: one image cut into pieces of pieceWidth x pieceHeight that stand in a number of
 * columns. The resource holds the piece width and height as two shorts, then the image's PNG bytes.
 */
public final class Board
{
	public Image image = null;
	
	public int pieceWidth;
	
	public int pieceHeight;
	
	private final int columns;
	
	public Board( final int columns, final String name )
	{
		this.columns = columns;
		
		final byte[] bytes = X.read( name );
		
		try
		{
			// The first byte is the high byte and keeps its sign, so 0x01 then 0x2c give 300.
			pieceWidth = ( bytes[ 0 ] << 8 ) | ( bytes[ 1 ] & 0xff );
			pieceHeight = ( bytes[ 2 ] << 8 ) | ( bytes[ 3 ] & 0xff );
			
			// Any failure here is swallowed and leaves image null, including the null that X.read
			// returns for an unreadable resource.
			image = Image.createImage( bytes, 4, bytes.length - 4 );
		}
		catch ( final Exception e )
		{
		}
	}
	
	public final void drawPiece( final Graphics g, final int piece, final int x, final int y )
	{
		// With one column, piece n comes from row n, at y = n * pieceHeight.
		g.drawRegion( image, piece % columns * pieceWidth, piece / columns * pieceHeight, pieceWidth, pieceHeight, Sprite.TRANS_NONE, x, y, Graphics.TOP | Graphics.LEFT );
	}
}
