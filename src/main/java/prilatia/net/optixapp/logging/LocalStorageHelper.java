/*
 * Appends timestamped log lines to one private app file and reads the whole file back as one
 * string. writeLog opens, writes and closes the file on every call in append mode, so earlier
 * entries stay until deleteOldLogs removes the file. The enabled flag starts true, and disable
 * turns writing off for good because nothing sets it back. Reading and deleting ignore the flag.
 */
package prilatia.net.optixapp.logging;

import android.content.Context;
import android.support.annotation.Nullable;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LocalStorageHelper {


    /**
     * Context resolves this name inside the app's private files directory. Writing, reading and
     * deleting all share the same file.
     */
    private static final String PRILATIA_LOG_FILENAME = "prilatia_log.log";

    private Context context;
    private boolean enabled;

    public LocalStorageHelper(Context context){
        this.context = context;
        enabled = true;
    }

    public void writeLog(String log) {
        if(!enabled) return;
        try{
            // MODE_APPEND creates the file when it is missing and otherwise adds to its end, so
            // entries build up across calls.
            FileOutputStream fos = context.openFileOutput(PRILATIA_LOG_FILENAME, Context.MODE_APPEND);
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fos);
            try {
                // A new formatter is made on each call. Each entry is the timestamp, then "  -  ",
                // then the message, then a newline.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd--hh:mm:ss:SSSS", Locale.CANADA);
                String timestamp = sdf.format(new Date());
                outputStreamWriter.append(timestamp + "  -  ");

                outputStreamWriter.append(log + "\n");
                outputStreamWriter.flush();

                fos.flush();
            } finally {
                // The nested finally closes the file stream even if closing the writer throws.
                try {
                    outputStreamWriter.close();
                } finally {
                    fos.close();
                }
            }

        }
        catch (IOException e) {
            // A write failure is only printed. The caller is not told, and that entry is lost.
            e.printStackTrace();
        }
    }

    @Nullable
    public String readLogs() {

        try {
            // When the file does not exist, openFileInput throws FileNotFoundException, which is
            // an IOException. The method then returns null instead of an empty string.
            InputStream inputStream = context.openFileInput(PRILATIA_LOG_FILENAME);

            if ( inputStream != null ) {
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                try {
                    BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                    String line;
                    StringBuilder stringBuilder = new StringBuilder();

                    // readLine strips line breaks, so one is added back after each entry.
                    while ((line = bufferedReader.readLine()) != null) {
                        stringBuilder.append(line).append("\n");
                    }

                    return stringBuilder.toString();
                } finally {
                    try {
                        inputStreamReader.close();
                    } finally {
                        inputStream.close();
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    public void disable(){
        enabled = false;
    }

    public boolean isEnabled(){
        return enabled;
    }

    /**
     * The boolean from deleteFile is printed, not returned. A missing file prints "Could not
     * delete", and any exception is swallowed.
     */
    public void deleteOldLogs(){
        try {
            boolean deleted = context.deleteFile(PRILATIA_LOG_FILENAME);
            System.out.println(deleted? "Deleted!":"Could not delete");
        }catch (Exception e){}
    }

}
