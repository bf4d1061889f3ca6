/*
 * The bound session service, as a ServiceConnector holds it once connected.
 */
package ipc;

public interface SessionService {
    String DESCRIPTOR = "ipc.SessionService";
    String BIND_ACTION = "ipc.SessionService.BIND";
}
