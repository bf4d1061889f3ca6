/*
 * The bound prewarm service, as a ServiceConnector holds it once connected.
 */
package ipc;

public interface PrewarmService {
    String DESCRIPTOR = "ipc.PrewarmService";
    String BIND_ACTION = "ipc.PrewarmService.BIND";
}
