package app.importer;

/** Base of WordMapper; it adds nothing. */
public class WordFieldMapper {
}
