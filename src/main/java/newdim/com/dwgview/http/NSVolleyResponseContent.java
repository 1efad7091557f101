package newdim.com.dwgview.http;

/**
 * Answer of an NSVolleyGet or NSVolleyPost: the body on success, or a failure.
 */
public interface NSVolleyResponseContent {

    void responseSuccess(String result);

    void responseFail();
}
