/*
 * Lists six states a video save can report; the shown code attaches no logic to them.
 */
package app.export;

/** États de l'enregistrement d'une vidéo. */
public enum SaveState {
  CHECKING,
  CHECKED,
  SAVING,
  EXISTS,
  SAVED,
  FAILED
}
