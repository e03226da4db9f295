import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import voiceware.libttsapi;

class ttstest {
    /**
     * Every block follows the same order: set the timeout, make the request, print the timeout,
     * then check iErr. A failed request is only printed, and the next block still runs.
     */
    public static void main( String[] args ) {
        int iErr = 0;
        byte[] szBuffer = new byte[30];
        String szText= "Hello. I am VoiceText.";
        
        // One instance serves every request below. The buffer results are read from its fields
        // right after each successful call.
        libttsapi ttsapi = new libttsapi();
        
        //////////////////////////////////////////////////////////////////////////////////
        // File
        //////////////////////////////////////////////////////////////////////////////////
        
        // TTS 음성 파일 생성 요청 (일반 텍스트)
        System.out.println(szText);
        try {
            // The timeout is set again before every request, so each call uses the value written
            // in its own block. The file requests use 100 ms and the buffer requests use 5000 ms.
            ttsapi.SetConnectTimeout(100); // 100msec
            iErr = ttsapi.ttsRequestFile(
                    "127.0.0.1",    // host ip
                    7000,           // host port
                    szText,         // input text
                    "",             // directory
                    "javatest",     // file name
                    302,            // vendor / model id
                    2               // 2:wav, 1:RAW
            );
            System.out.println("Current connect timeout = " + ttsapi.GetConnectTimeout() + "(msec)");
        } catch( IOException e ) {
            // An IOException is recorded as -9, so the shared check below reports it as a failure
            // with that code. Any value other than 1 counts as a failure.
            iErr = -9;
        }
        if( iErr == 1 ) { System.out.println("RequestFile Success!!!"); }
        else { System.out.println("RequestFile Failed (" + iErr + ")!!!"); }
        
    	// String을 byte array로 변환한다.
        byte[] szText2 = szText.getBytes();
        
        // TTS 음성 파일 생성 요청 (일반 텍스트, byte array)
        try {
            ttsapi.SetConnectTimeout(100); // 100msec
            iErr = ttsapi.ttsRequestFile(
                    "127.0.0.1",	// host ip
                    7000,			// host port
                    szText2,		// input text
                    "",				// directory
                    "javatest1",	// file name
                    302,			// vendor / model id
                    2				// 2:wav, 1:RAW
            );
            System.out.println("Current connect timeout = " + ttsapi.GetConnectTimeout() + "(msec)");
        } catch( IOException e ) {
            iErr = -9;
        }
        if( iErr == 1 ) { System.out.println("RequestFile Success!!!"); }
        else { System.out.println("RequestFile Failed (" + iErr + ")!!!"); }
        
        // TTS 음성 파일 생성 요청 (SSML)
        try {
            ttsapi.SetConnectTimeout(100); // 100msec
            iErr = ttsapi.ttsRequestFileSSML(
                    "127.0.0.1",            // host ip
                    7000,                   // host port
                    szText,                 // input text
                    "",                     // directory
                    "javatest2",            // file name
                    302,                    // vendor / model id
                    2                       // 2:wav, 1:RAW
            );
            System.out.println("Current connect timeout = " + ttsapi.GetConnectTimeout() + "(msec)");
        } catch( IOException e ) {
            iErr = -9;
        }
        if( iErr == 1 ) { System.out.println("RequestFileSSML Success!!!"); }
        else { System.out.println("RequestFileSSML Failed (" + iErr + ")!!!"); }
        
        // TTS 음성 파일 생성 요청 (SSML, byte array)
        try {
            ttsapi.SetConnectTimeout(100); // 100msec
            iErr = ttsapi.ttsRequestFileSSML(
                    "127.0.0.1",	// host ip
                    7000,			// host port
                    szText2,		// input text
                    "",				// directory
                    "javatest3",	// file name
                    302,			// vendor / model id
                    2				// 2:wav, 1:RAW
            );
            System.out.println("Current connect timeout = " + ttsapi.GetConnectTimeout() + "(msec)");
        } catch( IOException e ) {
            iErr = -9;
        }
        if( iErr == 1 ) { System.out.println("RequestFileSSML Success!!!"); }
        else { System.out.println("RequestFileSSML Failed (" + iErr + ")!!!"); }
        
        // TTS 음성 파일 생성 요청 (일반 텍스트 + 패러미터)
        try {
            ttsapi.SetConnectTimeout(100); // 100msec
            iErr = ttsapi.ttsRequestFileEx(
                    "127.0.0.1",    // host ip
                    7000,           // host port
                    szText,         // input text
                    "",             // directory
                    "javatest4",    // file name
                    302,            // vendor / model id
                    2,              // 2:wav, 1:RAW
                    0,              // language code
                    200,            // speed parameter (%)
                    200,            // pitch parameter (%)
                    105,            // volume parameter (%)
                    0               // custom parameter
            );
            System.out.println("Current connect timeout = " + ttsapi.GetConnectTimeout() + "(msec)");
        } catch( IOException e ) {
            iErr = -9;
        }
        if( iErr == 1 ) { System.out.println("RequestFileEx Success!!!"); }
        else { System.out.println("RequestFileEx Failed (" + iErr + ")!!!"); }
        
        // TTS 음성 파일 생성 요청 (일반 텍스트 + 패러미터)
        try {
            ttsapi.SetConnectTimeout(100); // 100msec
            iErr = ttsapi.ttsRequestFileEx(
                    "127.0.0.1",    // host ip
                    7000,           // host port
                    szText,         // input text
                    "",             // directory
                    "javatest5",    // file name
                    302,            // vendor / model id
                    2,              // 2:wav, 1:RAW
                    0,              // language code
                    200,            // speed parameter (%)
                    200,            // pitch parameter (%)
                    105,            // volume parameter (%)
                    0               // custom parameter
            );
            System.out.println("Current connect timeout = " + ttsapi.GetConnectTimeout() + "(msec)");
        } catch( IOException e ) {
            iErr = -9;
        }
        if( iErr == 1 ) { System.out.println("RequestFileEx Success!!!"); }
        else { System.out.println("RequestFileEx Failed (" + iErr + ")!!!"); }

        //////////////////////////////////////////////////////////////////////////////////
        // Buffer
        //////////////////////////////////////////////////////////////////////////////////
        
        // TTS 음성 버퍼 요청 (일반 텍스트)
        try {
            // This value replaces the 100 ms set by the earlier blocks. Moving the buffer blocks
            // would change which timeout they run with.
            ttsapi.SetConnectTimeout(5000); // 5000msec
            iErr = ttsapi.ttsRequestBuffer(
                    "127.0.0.1",	// host ip
                    7000,			// host port
                    szText,			// input text
                    302,			// vendor / model id
                    2,				// 2:wav, 1:RAW
                    1, 1
            );
            System.out.println("Current connect timeout = " + ttsapi.GetConnectTimeout() + "(msec)");
        } catch( IOException e ) {
            iErr = -9;
        }
        if( iErr == 1 ) {
        	System.out.println("RequestBuffer Success (length=" + ttsapi.nVoiceLength + ")!!!");
        	// Only the first nVoiceLength bytes of szVoiceData are written. Anything past that
        	// length in the array is not part of this result.
        	writeByteToFile("output.pcm", ttsapi.szVoiceData, ttsapi.nVoiceLength);
        } else
        {
        	System.out.println("RequestBuffer Failed (" + iErr + ")!!!");
        }
        
        // TTS 음성 버퍼 요청 (일반 텍스트 + 패러미터)
        try {
            ttsapi.SetConnectTimeout(5000); // 5000msec
            iErr = ttsapi.ttsRequestBufferEx(
                    "127.0.0.1",	// host ip
                    7000,			// host port
                    szText,			// input text
                    302,			// vendor / model id
                    2,				// 2:wav, 1:RAW
                    0,				// language code
                    200,			// speed parameter (%)
                    200,			// pitch parameter (%)
                    105,			// volume parameter (%)
                    0,				// custom parameter
                    1, 1
            );
            System.out.println("Current connect timeout = " + ttsapi.GetConnectTimeout() + "(msec)");
        } catch( IOException e ) {
            iErr = -9;
        }
        if( iErr == 1 ) {
	        System.out.println("RequestBufferEx Success (length=" + ttsapi.nVoiceLength + ")!!!");
        	// The same file name is used as in the first buffer block. FileOutputStream truncates
        	// an existing file, so this output replaces that one.
        	writeByteToFile("output.pcm", ttsapi.szVoiceData, ttsapi.nVoiceLength);
        } else
        {
        	System.out.println("RequestBuffer Failed (" + iErr + ")!!!");
        }
    }
    
    /**
     * Writes bytes 0 to nBufferSize-1 of szBuffer to the named file. nBufferSize must be between 0
     * and szBuffer.length, or write throws IndexOutOfBoundsException. That exception is not caught
     * here. An IOException is only printed, so the caller cannot tell whether the write succeeded.
     */
    static void writeByteToFile(String szFileName, byte[] szBuffer, int nBufferSize) {
    	try {
    		File         fRAW;
    		FileOutputStream   fo;
    		
    		fRAW = new File( szFileName );
    		// A relative name resolves against the working directory. The file is created, or cut
    		// to zero length if it already exists.
    		fo = new FileOutputStream( fRAW );
    		try {
    			fo.write( szBuffer, 0, nBufferSize );
    		} finally {
    			fo.close();
    		}
        } catch (IOException ex) {
            System.out.println("file write error!!!");
        }
    }

}
