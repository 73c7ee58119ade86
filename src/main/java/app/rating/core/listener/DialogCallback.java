package app.rating.core.listener;

/**
 * Marks a listener of the rating dialog. Nothing is called through it.
 */
public interface DialogCallback {
}
