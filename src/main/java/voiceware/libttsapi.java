package voiceware;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Client of a text-to-speech server. Each request opens one TCP connection.
 *
 * Request, every number a big-endian 32-bit int:
 *   nSSML (0 plain text, 1 SSML), nModelId, nFormat (2 WAV, 1 RAW), nLanguage,
 *   nSpeed, nPitch, nVolume (percent, 100 where the call gives none), nCustom,
 *   nArg1, nArg2 (the two trailing ints of the buffer requests, 0 where the call gives none),
 *   nTextLength, then the nTextLength bytes of the text.
 * Reply: nResult (1 success, any other value the server's error code), and when nResult
 *   is 1: nVoiceLength, then the nVoiceLength bytes of the voice.
 */
public class libttsapi {
    /** The voice of the last successful request; its first nVoiceLength bytes are the voice. */
    public byte[] szVoiceData;
    public int nVoiceLength;

    private int nConnectTimeout;

    /** Milliseconds allowed for the TCP connect to the server. */
    public void SetConnectTimeout( int nMsec ) {
        nConnectTimeout = nMsec;
    }

    public int GetConnectTimeout() {
        return nConnectTimeout;
    }

    public int ttsRequestFile( String szServer, int nPort, String szText, String szDir, String szFileName,
            int nModelId, int nFormat ) throws IOException {
        return ttsRequestFile( szServer, nPort, szText.getBytes(), szDir, szFileName, nModelId, nFormat );
    }

    public int ttsRequestFile( String szServer, int nPort, byte[] szText, String szDir, String szFileName,
            int nModelId, int nFormat ) throws IOException {
        return requestFile( szServer, nPort, 0, szText, szDir, szFileName, nModelId, nFormat, 0, 100, 100, 100, 0 );
    }

    public int ttsRequestFileSSML( String szServer, int nPort, String szText, String szDir, String szFileName,
            int nModelId, int nFormat ) throws IOException {
        return ttsRequestFileSSML( szServer, nPort, szText.getBytes(), szDir, szFileName, nModelId, nFormat );
    }

    public int ttsRequestFileSSML( String szServer, int nPort, byte[] szText, String szDir, String szFileName,
            int nModelId, int nFormat ) throws IOException {
        return requestFile( szServer, nPort, 1, szText, szDir, szFileName, nModelId, nFormat, 0, 100, 100, 100, 0 );
    }

    public int ttsRequestFileEx( String szServer, int nPort, String szText, String szDir, String szFileName,
            int nModelId, int nFormat, int nLanguage, int nSpeed, int nPitch, int nVolume, int nCustom )
            throws IOException {
        return requestFile( szServer, nPort, 0, szText.getBytes(), szDir, szFileName, nModelId, nFormat,
                nLanguage, nSpeed, nPitch, nVolume, nCustom );
    }

    public int ttsRequestBuffer( String szServer, int nPort, String szText, int nModelId, int nFormat,
            int nArg1, int nArg2 ) throws IOException {
        return ttsRequestBufferEx( szServer, nPort, szText, nModelId, nFormat, 0, 100, 100, 100, 0, nArg1, nArg2 );
    }

    public int ttsRequestBufferEx( String szServer, int nPort, String szText, int nModelId, int nFormat,
            int nLanguage, int nSpeed, int nPitch, int nVolume, int nCustom, int nArg1, int nArg2 )
            throws IOException {
        return request( szServer, nPort, 0, szText.getBytes(), nModelId, nFormat,
                nLanguage, nSpeed, nPitch, nVolume, nCustom, nArg1, nArg2 );
    }

    /** Writes the voice to szFileName plus ".pcm" for RAW or ".wav" for WAV, in szDir ("" is the working directory). */
    private int requestFile( String szServer, int nPort, int nSSML, byte[] szText, String szDir, String szFileName,
            int nModelId, int nFormat, int nLanguage, int nSpeed, int nPitch, int nVolume, int nCustom )
            throws IOException {
        int nResult = request( szServer, nPort, nSSML, szText, nModelId, nFormat,
                nLanguage, nSpeed, nPitch, nVolume, nCustom, 0, 0 );
        if( nResult == 1 ) {
            String szName = szFileName + ( nFormat == 1 ? ".pcm" : ".wav" );
            try( FileOutputStream fo = new FileOutputStream( szDir.isEmpty() ? new File( szName ) : new File( szDir, szName ) ) ) {
                fo.write( szVoiceData, 0, nVoiceLength );
            }
        }
        return nResult;
    }

    private int request( String szServer, int nPort, int nSSML, byte[] szText, int nModelId, int nFormat,
            int nLanguage, int nSpeed, int nPitch, int nVolume, int nCustom, int nArg1, int nArg2 )
            throws IOException {
        try( Socket sock = new Socket() ) {
            sock.connect( new InetSocketAddress( szServer, nPort ), nConnectTimeout );
            DataOutputStream out = new DataOutputStream( new BufferedOutputStream( sock.getOutputStream() ) );
            for( int n : new int[] { nSSML, nModelId, nFormat, nLanguage, nSpeed, nPitch, nVolume, nCustom,
                    nArg1, nArg2, szText.length } ) {
                out.writeInt( n );
            }
            out.write( szText );
            out.flush();

            DataInputStream in = new DataInputStream( new BufferedInputStream( sock.getInputStream() ) );
            int nResult = in.readInt();
            if( nResult == 1 ) {
                byte[] szVoice = new byte[in.readInt()];
                in.readFully( szVoice );
                szVoiceData = szVoice;
                nVoiceLength = szVoice.length;
            }
            return nResult;
        }
    }
}
