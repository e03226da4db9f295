/*
 * Tests libttsapi end to end over real sockets against the server in stubs/.
 * startServerAndRunTtstest launches that server once, waits until it reports listening, then runs
 * ttstest.main once with standard output captured into szOutput. The first four tests check that
 * captured text and the .wav and .pcm files the run leaves in the working directory. The next
 * three make their own requests into a fresh temporary folder, the last checks a refused
 * connection, and stopServer kills the process after all tests.
 */
import static org.junit.Assert.*;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import voiceware.libttsapi;

/** Runs ttstest against the stand-in server from stubs/, started here on 127.0.0.1:7000. */
public class ttstestTest {
    static Process server;
    static String szOutput;

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @BeforeClass
    public static void startServerAndRunTtstest() throws Exception {
        // The child runs in basedir, so the relative path stubs/ttsserver.java resolves there;
        // stderr is merged so a startup error also reaches readLine.
        server = new ProcessBuilder( System.getProperty( "java.home" ) + "/bin/java", "stubs/ttsserver.java" )
                .directory( new File( System.getProperty( "basedir" ) ) ).redirectErrorStream( true ).start();
        // The server prints only after binding its socket, so once this line arrives, later
        // requests can connect; null means the process ended without printing.
        assertNotNull( new BufferedReader( new InputStreamReader( server.getInputStream() ) ).readLine() );

        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        PrintStream stdout = System.out;
        // Restored in finally, so a failing main cannot leave later output going into bo.
        System.setOut( new PrintStream( bo, true ) );
        try {
            ttstest.main( new String[0] );
        } finally {
            System.setOut( stdout );
        }
        szOutput = bo.toString();
    }

    @AfterClass
    public static void stopServer() {
        server.destroy();
    }

    static byte[] read( String szName ) throws IOException {
        return Files.readAllBytes( new File( szName ).toPath() );
    }

    /**
     * Requires a plain 44-byte header with nothing truncated: a 20044-byte file must hold 20036 at
     * offset 4 and 20000 at offset 40.
     */
    static void assertWholeWav( byte[] szWav ) {
        ByteBuffer buf = ByteBuffer.wrap( szWav ).order( ByteOrder.LITTLE_ENDIAN );
        assertEquals( "RIFF", new String( szWav, 0, 4 ) );
        assertEquals( szWav.length - 8, buf.getInt( 4 ) );
        assertEquals( "data", new String( szWav, 36, 4 ) );
        assertEquals( szWav.length - 44, buf.getInt( 40 ) );
        assertTrue( szWav.length > 10000 );
    }

    @Test
    public void plainTextFilesAreWholeWavVoices() throws IOException {
        assertTrue( szOutput.contains( "RequestFile Success!!!\nCurrent connect timeout = 100(msec)\nRequestFile Success!!!" ) );
        assertWholeWav( read( "javatest.wav" ) );
        assertArrayEquals( read( "javatest.wav" ), read( "javatest1.wav" ) );
    }

    @Test
    public void ssmlFilesAreWavVoices() throws IOException {
        assertTrue( szOutput.contains( "RequestFileSSML Success!!!\nCurrent connect timeout = 100(msec)\nRequestFileSSML Success!!!" ) );
        assertWholeWav( read( "javatest2.wav" ) );
        assertWholeWav( read( "javatest3.wav" ) );
    }

    @Test
    public void doubleSpeedMakesAShorterVoice() throws IOException {
        assertTrue( szOutput.contains( "RequestFileEx Success!!!\nCurrent connect timeout = 100(msec)\nRequestFileEx Success!!!" ) );
        assertWholeWav( read( "javatest4.wav" ) );
        // The server passes espeak-ng a rate of 175 * nSpeed / 100, so a speed of 200 asks for 350
        // words per minute.
        assertTrue( read( "javatest4.wav" ).length < read( "javatest.wav" ).length * 3 / 4 );
    }

    @Test
    public void bufferRequestsLeaveTheLastVoiceInOutputPcm() throws IOException {
        assertTrue( szOutput.contains( "Current connect timeout = 5000(msec)\nRequestBuffer Success (length="
                + read( "javatest.wav" ).length + ")!!!" ) );
        assertTrue( szOutput.contains( "RequestBufferEx Success (length=" + read( "output.pcm" ).length + ")!!!" ) );
        // The last buffer request left the same bytes as the file request written to
        // javatest4.wav.
        assertArrayEquals( read( "javatest4.wav" ), read( "output.pcm" ) );
    }

    @Test
    public void rawIsTheWavSamplesWithoutTheHeader() throws IOException {
        libttsapi ttsapi = new libttsapi();
        String szDir = dir.getRoot().getPath();
        assertEquals( 1, ttsapi.ttsRequestFile( "127.0.0.1", 7000, "Hello.", szDir, "voice", 302, 2 ) );
        assertEquals( 1, ttsapi.ttsRequestFile( "127.0.0.1", 7000, "Hello.", szDir, "voice", 302, 1 ) );
        byte[] szWav = read( szDir + "/voice.wav" );
        // The server cuts the RAW reply at the data chunk, so with a 44-byte header the samples
        // are bytes 44 onward; this holds only if espeak-ng speaks the same text identically
        // twice.
        assertArrayEquals( Arrays.copyOfRange( szWav, 44, szWav.length ), read( szDir + "/voice.pcm" ) );
    }

    @Test
    public void ssmlMarkupIsNotSpoken() throws IOException {
        libttsapi ttsapi = new libttsapi();
        String szDir = dir.getRoot().getPath();
        String szText = "<speak>Hello.</speak>";
        assertEquals( 1, ttsapi.ttsRequestFile( "127.0.0.1", 7000, szText, szDir, "plain", 302, 1 ) );
        assertEquals( 1, ttsapi.ttsRequestFileSSML( "127.0.0.1", 7000, szText, szDir, "ssml", 302, 1 ) );
        // With SSML the server adds -m, so espeak-ng skips the tags instead of speaking them,
        // which makes the voice less than half as long.
        assertTrue( read( szDir + "/ssml.pcm" ).length < read( szDir + "/plain.pcm" ).length / 2 );
    }

    @Test
    public void refusedFormatAnswersAnErrorAndWritesNoFile() throws IOException {
        libttsapi ttsapi = new libttsapi();
        // The server answers -2 for format 3, and requestFile writes only when the result is 1.
        assertNotEquals( 1, ttsapi.ttsRequestFile( "127.0.0.1", 7000, "Hello.", dir.getRoot().getPath(), "voice", 302, 3 ) );
        assertEquals( 0, dir.getRoot().list().length );
    }

    @Test
    public void nothingListeningThrows() throws IOException {
        int nPort;
        // Port 0 picks a free port, which is closed again so nothing listens there.
        try( ServerSocket sock = new ServerSocket( 0 ) ) {
            nPort = sock.getLocalPort();
        }
        libttsapi ttsapi = new libttsapi();
        ttsapi.SetConnectTimeout( 100 );
        assertThrows( IOException.class, () -> ttsapi.ttsRequestBuffer( "127.0.0.1", nPort, "Hello.", 302, 2, 1, 1 ) );
    }
}
