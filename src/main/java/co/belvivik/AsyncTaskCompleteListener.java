/*
 * Callback that receives a finished request's response text with its service code, or a timeout.
 */
package co.belvivik;

public interface AsyncTaskCompleteListener {
    void onTaskCompleted(String response, int serviceCode);

    void onTimeOut();
}
