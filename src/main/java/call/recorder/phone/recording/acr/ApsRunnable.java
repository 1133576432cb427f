/*
 * Runnable that receives bid keywords through setKv before ApsIdManager runs it.
 */
package call.recorder.phone.recording.acr;

public interface ApsRunnable extends Runnable {

    void setKv(String kv);
}
