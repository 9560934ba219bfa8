/*
 * Callback pair run before an async task and with its result.
 */
package cn.galnotro.doctor.event;

public interface BaseAsyncEvent<T> {

	public void onPreExecute();

	public void onPostExecute(T result);
}
