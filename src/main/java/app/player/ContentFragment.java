package app.player;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.jalroren.IOU.R;

import app.callbacks.DownloadHost;
import app.callbacks.FileActionHandler;
import app.courses.DownloadController;
import app.courses.ModuleAdapter;
import app.courses.model.Course;

/**
 * The modules of a course, each with its files, for the course, campus, user and token in its
 * arguments.
 */
public class ContentFragment extends Fragment implements DownloadHost {
    public ListView adapterView;
    public DownloadController downloader;
    /** The user id that the files' downloads are recorded for. */
    public String userId;
    public Context context;
    public String courseName, campusName, token;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_content, container, false);
        adapterView = (ListView) view.findViewById(R.id.listViewModules);
        adapterView.setEmptyView(view.findViewById(R.id.textViewEmptyModules));
        context = getActivity().getApplicationContext();
        downloader = new DownloadController(context);
        courseName = getArguments().getString("coursename");
        campusName = getArguments().getString("CampusName");
        userId = getArguments().getString("userid");
        token = getArguments().getString("token");
        return view;
    }

    public void showContents(Course course) {
        adapterView.setAdapter(new ModuleAdapter(getActivity(), course.contents, (FileActionHandler) getActivity(),
                courseName, this, campusName, campusName, token));
    }
}
