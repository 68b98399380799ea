package blue.cat.pixel.instawidget.model;

/**
 * Carries the outcome of one call: the URI it used, an exception if one was recorded, and the
 * result as an untyped Object that readers must cast.
 */
public class ServiceResponse {
	private String mUri;
	private Exception mException;
	private Object mData;

	public String getUri() {
		return mUri;
	}

	public void setUri(String mUri) {
		this.mUri = mUri;
	}

	public Exception getException() {
		return mException;
	}

	public void setException(Exception mException) {
		this.mException = mException;
	}

	public Object getData() {
		return mData;
	}

	public void setData(Object mData) {
		this.mData = mData;
	}
}
