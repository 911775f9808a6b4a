/*
 * Receives the action name of an intercepted product link, such as "cart".
 */
package id.webview;

public interface OnMemberClick {

    public void OnMemberClick(String menu);
}
