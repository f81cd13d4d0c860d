package io.reader;

import com.github.houbb.heaven.response.exception.CommonRuntimeException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import com.talrotia.library.android.util.StringUtil;

public abstract class TextLineReader {

    public static List readLines(InputStream inS, String charset, boolean ignoreBlankLine) {
        try {
            List lines = new ArrayList();
            BufferedReader read = new BufferedReader(new InputStreamReader(inS, Charset.forName(charset)));
            // Reading stops when ready reports false, which may end before the true end of a slow
            // stream.
            while ( read.ready() ) {
                String line = read.readLine();
                // Blank lines are kept unless ignoreBlankLine is true.
                if (StringUtil.isBlank(line) && ignoreBlankLine) {
                    continue;
                }
                lines.add(line);
            }
            return lines;
        } catch (IOException e) {
            // IOException is rethrown unchecked so callers need no try block.
            throw new CommonRuntimeException(e);
        }
    }

    public static List readResourceLines(String path) {
        // Resources are read as UTF-8 with blank lines dropped.
        return TextLineReader.readLines(TextLineReader.class.getResourceAsStream(path), "UTF-8", true);
    }

}
