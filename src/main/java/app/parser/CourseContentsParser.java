/*
 * Turns a JSON array of course sections into a Course whose ChildItems hold FileEntry parts.
 * parseCourseContents walks each section's modules. It calls addItem to append a numbered item,
 * and entry or fileEntry to build each part; fileEntry picks the type from the extension, then
 * hands off to entry. Items are appended in the reply's order, so their rank follows it.
 */
package app.parser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.courses.model.ChildItem;
import app.courses.model.ContentType;
import app.courses.model.Course;
import app.courses.model.FileEntry;
import app.courses.model.FileType;

public final class CourseContentsParser {

    /**
     * Turns a core_course_get_contents reply into a Course. Each module with files, and each quiz,
     * becomes a Content item; a section's url modules become one list of links named after the
     * section; a section with no modules but a summary becomes a text. Module items take the
     * module's id, section items the section's id negated, so the two never share an id.
     */
    public static Course parseCourseContents(String json, int courseId, String site, String userId)
            throws JSONException {
        Course course = new Course();
        course.id = courseId;
        course.campus = site;
        course.userId = userId;
        // A malformed reply, or a missing required key such as name, modname or id, throws
        // JSONException out of the whole parse, so no partial Course is returned.
        JSONArray sections = new JSONArray(json);
        for (int i = 0; i < sections.length(); i++) {
            JSONObject section = sections.getJSONObject(i);
            String sectionName = section.getString("name");
            JSONArray modules = section.optJSONArray("modules");
            // links is reset for each section, so a section gets at most one Links item, made by
            // its first url module. For example, three url modules in section 7 give one item with
            // iouId -7 and three parts.
            ChildItem links = null;
            for (int j = 0; modules != null && j < modules.length(); j++) {
                JSONObject module = modules.getJSONObject(j);
                String modName = module.getString("modname");
                JSONArray contents = module.optJSONArray("contents");
                if (modName.equals("url")) {
                    if (links == null) {
                        links = addItem(course, sectionName, -section.getInt("id"), ContentType.Links);
                    }
                    // The link uses the first content's fileurl when the module has contents, else
                    // the module's own url key.
                    String url = contents != null && contents.length() > 0
                            ? contents.getJSONObject(0).getString("fileurl") : module.getString("url");
                    links.parts.add(entry(module.getString("name"), url, FileType.Url, module.getInt("id")));
                } else if (modName.equals("quiz")) {
                    // A quiz always becomes its own item with a single Test part for the module's
                    // url, whatever its contents.
                    ChildItem quiz = addItem(course, module.getString("name"), module.getInt("id"), ContentType.Content);
                    quiz.text = module.optString("description", null);
                    quiz.parts.add(entry(module.getString("name"), module.getString("url"), FileType.Test, module.getInt("id")));
                } else if (contents != null && contents.length() > 0) {
                    ChildItem item = addItem(course, module.getString("name"), module.getInt("id"), ContentType.Content);
                    item.text = module.optString("description", null);
                    for (int k = 0; k < contents.length(); k++) {
                        JSONObject file = contents.getJSONObject(k);
                        // Only file entries become parts, so a module whose entries are all of
                        // other types still leaves an item with no parts; a module with no
                        // contents at all adds nothing.
                        if (file.getString("type").equals("file")) {
                            item.parts.add(fileEntry(file.getString("filename"), file.getString("fileurl"), module.getInt("id")));
                        }
                    }
                }
            }
            String summary = section.optString("summary", "");
            // A missing summary reads as empty. A summary is kept only for a section with no
            // modules, so a section with modules drops it even when those modules added nothing.
            if ((modules == null || modules.length() == 0) && summary.length() > 0) {
                addItem(course, sectionName, -section.getInt("id"), ContentType.Text).text = summary;
            }
        }
        return course;
    }

    public static ChildItem addItem(Course course, String name, int iouId, ContentType type) {
        // rank is the number of items already present plus one, so ranks run 1, 2, 3 across all
        // sections.
        ChildItem item = new ChildItem(name, course.childItems.size() + 1, iouId, null, null);
        item.type = type;
        course.childItems.add(item);
        return item;
    }

    /** Audio, video and PDF files are named without their extension, which their type adds back. */
    public static FileEntry fileEntry(String fileName, String url, int iouId) {
        String lower = fileName.toLowerCase();
        int dot = fileName.lastIndexOf('.');
        // The test ignores case, so LECTURE.MP3 is Audio, and .mp4 also counts as Video.
        FileType type = lower.endsWith(".mp3") ? FileType.Audio
                : lower.endsWith(".flv") || lower.endsWith(".mp4") ? FileType.Video
                : lower.endsWith(".pdf") ? FileType.Pdf : FileType.Other;
        // A matched name is cut at its last dot, so a.b.pdf becomes a.b; Other keeps the full
        // name.
        return entry(type == FileType.Other ? fileName : fileName.substring(0, dot), url, type, iouId);
    }

    public static FileEntry entry(String name, String url, FileType type, int iouId) {
        FileEntry entry = new FileEntry();
        entry.name = name;
        entry.url = url;
        entry.type = type;
        entry.typeName = type.toString().replace(".", "");
        entry.iouId = iouId;
        return entry;
    }
}
