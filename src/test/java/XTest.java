/*
 * Each test starts X in headless MicroEmulator and waits for the menu. It then drives keys and
 * pointer events through DisplayAccess and checks MainCanvas's private fields by reflection.
 * X.midlet, X.paused and the frame delay are static and carry over between tests. That is why each
 * test stops the loop and waits for the MIDlet to end before the next one starts.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEDeviceDisplay;

/**
 * The program's jobs, each through X as MicroEmulator starts it, headless. Key codes are
 * the window's: -1 up, -2 down, -5 fire, -6 and -7 the soft keys, -8 clear. Taps are in the
 * pointer's halved coordinates.
 */
public final class XTest
{
	private X midlet;
	private MainCanvas canvas;
	private DisplayAccess display;
	
	@Before
	public void start() throws Exception
	{
		// The device is 360 wide and 640 high.
		Headless.main( new String[] { "--usesystemclassloader", "--resizableDevice", "360", "640", "X" } );
		
		midlet = X.midlet;
		canvas = midlet.canvas;
		display = MIDletBridge.getMIDletAccess().getDisplayAccess();
		
		waitFor( 5 );
	}
	
	@After
	public void stop() throws Exception
	{
		canvas.stopGame();
		
		// The next start sets X.midlet, so this loop's X.Exit must come first.
		waitUntilEnded();
	}
	
	private Object field( final String name ) throws Exception
	{
		final Field field = MainCanvas.class.getDeclaredField( name );
		field.setAccessible( true );
		return field.get( canvas );
	}
	
	/**
	 * Waits for screen 5, the menu, or screen 1, the game.
	 */
	private void waitFor( final int id ) throws Exception
	{
		// Polls every 10 ms and fails after 500 tries, about 5 s.
		for ( int i=0 ; field( id == 5 ? "menuScreen" : "gameScreen" ) == null ; i++ )
		{
			assertTrue( "screen " + id, i < 500 );
			Thread.sleep( 10 );
		}
	}
	
	private void waitUntilEnded() throws Exception
	{
		// The MIDlet has ended once MIDletBridge holds no context for it.
		for ( int i=0 ; MIDletBridge.getMIDletContext( midlet ) != null ; i++ )
		{
			assertTrue( "ended", i < 500 );
			Thread.sleep( 10 );
		}
	}
	
	private void key( final int keyCode )
	{
		display.keyPressed( keyCode );
		display.keyReleased( keyCode );
	}
	
	private void tap( final int x, final int y )
	{
		// Halved coordinates are doubled and shifted down by 112. For example, tap(90, 100)
		// presses at (180, 312), which lands on Play.
		display.pointerPressed( x * 2, y * 2 + 112 );
		display.pointerReleased( x * 2, y * 2 + 112 );
	}
	
	private void play() throws Exception
	{
		key( -5 );
		waitFor( 1 );
	}
	
	@Test
	public void startShowsTheCanvasOnceAndRunsItsLoop() throws Exception
	{
		assertEquals( canvas, display.getCurrent() );
		
		// A second start keeps the canvas and its loop.
		MIDletBridge.getMIDletAccess().startApp();
		// A changed lastFrame after 200 ms shows that the first loop still runs after the second
		// start.
		final Object frame = field( "lastFrame" );
		Thread.sleep( 200 );
		
		assertEquals( canvas, midlet.canvas );
		assertFalse( frame.equals( field( "lastFrame" ) ) );
		assertNotNull( MIDletBridge.getMIDletContext( midlet ) );
	}
	
	@Test
	public void boardFillsTheCanvasAroundTheScreens() throws Exception
	{
		// Waits for the redraws to finish, so the pixels read are painted ones.
		while ( canvas.pendingRedraws > 0 )
		{
			Thread.sleep( 10 );
		}
		
		final Image image = ( (J2SEDeviceDisplay) DeviceFactory.getDevice().getDeviceDisplay() ).getDisplayImage();
		final int[] pixel = new int[ 1 ];
		
		for ( int i=0 ; i<4 ; i++ )
		{
			// Samples the four corners (5,5), (355,5), (5,620) and (355,620).
			image.getRGB( pixel, 0, 1, i % 2 * 350 + 5, i / 2 * 615 + 5, 1, 1 );
			assertEquals( 0x203060, pixel[ 0 ] & 0xffffff );
		}
		
		// read returns null for a missing resource, and Board swallows the failure, so image stays
		// null.
		assertNull( new Board( 1, "/none" ).image );
	}
	
	@Test
	public void menuKeysMoveTheHighlightAndPlaySwitchesToTheGame() throws Exception
	{
		// Both changes are set before the switch, which must reset the delay to 25 and clear the
		// mark.
		MainCanvas.setFrameDelay( 100 );
		X.SetPaused();
		
		// Down then up leaves Play highlighted for the fire key.
		key( -2 );
		key( -1 );
		play();
		
		assertEquals( 25, MainCanvas.getFrameDelay() );
		assertFalse( X.paused );
	}
	
	@Test
	public void tapOnAnEntryChoosesItAndAReleaseOffItDoesNot() throws Exception
	{
		// The press halves to y=100, entry 0, and the release to y=140, entry 1, so nothing is
		// chosen.
		display.pointerPressed( 180, 312 );
		display.pointerReleased( 180, 392 );
		Thread.sleep( 100 );
		assertNull( field( "gameScreen" ) );
		
		tap( 90, 100 );
		waitFor( 1 );
	}
	
	@Test
	public void softKeysTurnIntoConfirmAndCancel() throws Exception
	{
		// The press halves to y=44, on no entry. The release halves to (30, 224), inside the
		// confirm rectangle (0, 210, 60, 30), so Play is chosen.
		display.pointerPressed( 180, 200 );
		display.pointerDragged( 60, 560 );
		display.pointerReleased( 60, 560 );
		waitFor( 1 );
		
		// (150, 225) lies in the cancel rectangle, which takes the game back to the menu.
		tap( 150, 225 );
		waitFor( 5 );
	}
	
	@Test
	public void aReleaseWhosePressWasOnAnotherScreenDoesNothing() throws Exception
	{
		// These releases have no matching press on the current screen.
		display.keyReleased( -5 );
		Thread.sleep( 100 );
		assertNull( field( "gameScreen" ) );
		
		play();
		display.keyReleased( -7 );
		Thread.sleep( 100 );
		assertNull( field( "menuScreen" ) );
	}
	
	@Test
	public void menuAndClearKeysTakeTheGameBackToTheMenu() throws Exception
	{
		play();
		key( -7 );
		waitFor( 5 );
		
		play();
		// -8 is KEY_BACK.
		key( -8 );
		waitFor( 5 );
	}
	
	@Test
	public void pauseDropsTheGameToTheMenu() throws Exception
	{
		play();
		canvas.hideNotify();
		waitFor( 5 );
		assertFalse( X.paused );
		
		// More than 2.5 s between two frames pauses the game too.
		play();
		// 3000 ms is over the 2.5 s gap.
		MainCanvas.setFrameDelay( 3000 );
		waitFor( 5 );
	}
	
	@Test
	public void frameDelayPacesTheLoop() throws Exception
	{
		play();
		final GameScreen game = (GameScreen) field( "gameScreen" );
		
		MainCanvas.setFrameDelay( 250 );
		int frames = game.frames;
		Thread.sleep( 1000 );
		// At 250 ms a frame, one second gives about 4 frames, and 6 leaves slack. At 25 ms it
		// gives about 40, and the bound is 10.
		assertTrue( game.frames - frames <= 6 );
		
		MainCanvas.setFrameDelay( 25 );
		frames = game.frames;
		Thread.sleep( 1000 );
		assertTrue( game.frames - frames >= 10 );
	}
	
	@Test
	public void deviceTableGivesTheKeysAndHasFlagEndsWithIt()
	{
		assertEquals( -6, MainCanvas.KEY_CONFIRM );
		assertEquals( -7, MainCanvas.KEY_CANCEL );
		assertEquals( -8, MainCanvas.KEY_BACK );
		assertEquals( -7, MainCanvas.KEY_MENU );
		
		assertTrue( MainCanvas.hasFlag( 0x14, 2 ) );
		assertFalse( MainCanvas.hasFlag( 0x14, 1 ) );
		// An index at the table's end gives false instead of failing.
		assertFalse( MainCanvas.hasFlag( MainCanvas.data.length, 0xff ) );
	}
	
	@Test
	public void exitEndsTheMidlet() throws Exception
	{
		// Down highlights Exit, and fire chooses it.
		key( -2 );
		key( -5 );
		waitUntilEnded();
	}
}
