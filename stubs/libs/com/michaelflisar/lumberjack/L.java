// Stand-in for Lumberjack's L (com.michaelflisar.lumberjack is not served by the registry): holds
// the formatter that the file logging trees use.
package com.michaelflisar.lumberjack;

import com.michaelflisar.lumberjack.formatter.DefaultLogFormatter;

public final class L {

    private static volatile DefaultLogFormatter logFormatter = new DefaultLogFormatter(0, true, true);

    private L() {
    }

    public static void setLogFormatter(DefaultLogFormatter formatter) {
        logFormatter = formatter;
    }

    public static DefaultLogFormatter getLogFormatter() {
        return logFormatter;
    }
}
