package app.ui.layout;

/** A widget that places other widgets */
public interface Layout {
}
