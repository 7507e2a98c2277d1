package de.tellevex.dbnormalizer.core.log;

import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.apache.log4j.WriterAppender;
import org.apache.log4j.spi.LoggingEvent;

/**
 * Log4J Appender which writes the logging output of the tool to a JTextArea.
 *
 */
public class TextAreaAppender extends WriterAppender {

    /**
     * Shared by every instance; stays null until setTextArea is called, so events appended before
     * that fail on the event-dispatching thread.
     */
    private static JTextArea jTextArea = null;

    public static void setTextArea(JTextArea jTextArea) {
        TextAreaAppender.jTextArea = jTextArea;
    }
    

    public void append(LoggingEvent loggingEvent) {
        // Formatted on the logging thread so only the finished string crosses to the
        // event-dispatching thread.
        final String message = layout.format(loggingEvent);
 
        // Append formatted message to the text area on the event-dispatching thread.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                jTextArea.append(message);
            }
        });

    }



}
