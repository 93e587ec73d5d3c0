// Stand-in for the Fennolor file decoder: decodes nothing (the hidden data is not decoded), so no third-party keys are read.
package com.fennolor.fileEncode;

public class Decoder {

    public static String decode(String data) {
        // An empty text parses as no config: ZLThirdAppDataProvider then reports no app data.
        return "";
    }
}
