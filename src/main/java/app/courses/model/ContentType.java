/*
 * Section kinds that CourseContentsParser.addItem gives each ChildItem.
 */
package app.courses.model;

/**
 * The kinds of course section: a text, the modules list (Content), a list of links, a single file,
 * and a web page.
 */
public enum ContentType {
    Text, Content, Links, File, Url
}
