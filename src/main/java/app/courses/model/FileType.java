/*
 * File kinds, each paired with the text toString returns. CourseContentsParser.entry strips the
 * dots from that text for typeName, so Audio gives mp3 and Test gives TestUrl.
 */
package app.courses.model;

/**
 * The kinds of course file. The text of each is what CourseDatabase stores and, for all but
 * Other, whose name holds its extension, what name + type makes a file name.
 */
public enum FileType {
    Audio(".mp3"), Video(".flv"), Pdf(".pdf"), Test("TestUrl"), Url("Url"), Other("Other");

    private final String text;

    FileType(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }
}
