/*
 * Callback for an HTTP request: the reply body, or cancellation.
 */
package rendavik.cs.com.rendavik.common.http;

public interface CSMasterHttpCallBack {

    void onResponse(String jsonBody);

    void onCancel();
}
