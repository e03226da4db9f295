// A stand-in for the text-to-speech server that ttstest reaches through libttsapi, not that server:
// it listens on 127.0.0.1 port 7000, reads the request layout written at the top of
// src/main/java/voiceware/libttsapi.java, and has Debian's espeak-ng speak the text.
// Model id, language code, custom parameter and the two trailing ints are read and not used.
// Start it with: java stubs/ttsserver.java
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class ttsserver {
    public static void main( String[] args ) throws IOException {
        try( ServerSocket server = new ServerSocket( 7000, 50, InetAddress.getLoopbackAddress() ) ) {
            System.out.println( "ttsserver listening on 127.0.0.1:7000" );
            while( true ) {
                try( Socket sock = server.accept() ) {
                    serve( sock );
                } catch( IOException e ) {
                    System.out.println( "request error: " + e );
                }
            }
        }
    }

    static void serve( Socket sock ) throws IOException {
        DataInputStream in = new DataInputStream( new BufferedInputStream( sock.getInputStream() ) );
        // nSSML, nModelId, nFormat, nLanguage, nSpeed, nPitch, nVolume, nCustom, nArg1, nArg2, nTextLength
        int[] nArgs = new int[11];
        for( int i = 0; i < nArgs.length; i++ ) {
            nArgs[i] = in.readInt();
        }
        byte[] szText = new byte[nArgs[10]];
        in.readFully( szText );

        int nFormat = nArgs[2];
        byte[] szVoice = null;
        int nResult = 1;
        if( nFormat != 1 && nFormat != 2 ) {
            nResult = -2;   // a format this server does not make
        } else if( ( szVoice = speak( nArgs[0] == 1, nFormat, nArgs[4], nArgs[5], nArgs[6], szText ) ) == null ) {
            nResult = -3;   // espeak-ng failed
        }
        DataOutputStream out = new DataOutputStream( new BufferedOutputStream( sock.getOutputStream() ) );
        out.writeInt( nResult );
        if( nResult == 1 ) {
            out.writeInt( szVoice.length );
            out.write( szVoice );
        }
        out.flush();
    }

    /** The WAV file that espeak-ng writes (format 2), or its samples alone (format 1); null when espeak-ng fails. */
    static byte[] speak( boolean bSSML, int nFormat, int nSpeed, int nPitch, int nVolume, byte[] szText ) throws IOException {
        Path pText = Files.createTempFile( "ttsserver", ".txt" );
        Path pWav = Files.createTempFile( "ttsserver", ".wav" );
        try {
            Files.write( pText, szText );
            List<String> cmd = new ArrayList<>( List.of( "espeak-ng",
                    "-s", "" + 175 * nSpeed / 100,
                    "-p", "" + Math.min( 99, 50 * nPitch / 100 ),
                    "-a", "" + Math.min( 200, 100 * nVolume / 100 ),
                    "-f", pText.toString(), "-w", pWav.toString() ) );
            if( bSSML ) {
                cmd.add( "-m" );
            }
            if( new ProcessBuilder( cmd ).inheritIO().start().waitFor() != 0 ) {
                return null;
            }
            byte[] szWav = Files.readAllBytes( pWav );
            return nFormat == 2 ? szWav : Arrays.copyOfRange( szWav, dataOffset( szWav ), szWav.length );
        } catch( IOException | InterruptedException e ) {
            return null;
        } finally {
            Files.delete( pText );
            Files.delete( pWav );
        }
    }

    /** Where the samples start: past the RIFF header and every chunk before "data". */
    static int dataOffset( byte[] szWav ) {
        ByteBuffer buf = ByteBuffer.wrap( szWav ).order( ByteOrder.LITTLE_ENDIAN );
        int nPos = 12;
        while( !new String( szWav, nPos, 4, StandardCharsets.US_ASCII ).equals( "data" ) ) {
            nPos += 8 + buf.getInt( nPos + 4 );
        }
        return nPos + 8;
    }
}
