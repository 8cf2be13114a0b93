package app.data.model;

/** Model of the data a request works on */
public interface DataModel {
}
