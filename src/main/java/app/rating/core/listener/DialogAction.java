package app.rating.core.listener;

/**
 * Marks an action on the rating dialog. Nothing is called through it.
 */
public interface DialogAction {
}
