package ValdeRo.Fcomic;

import java.util.ArrayList;
import java.util.List;

/**
 * Titles and links are kept in two parallel lists saved to two files; entry i of one pairs with
 * entry i of the other, so every change must touch both.
 */
public class MyBook {
	String path = Valdero.sdpath+"Fcomic/mybookTitle.txt";
	String path2=Valdero.sdpath+"Fcomic/mybookLink.txt";
	
	List<String> title = new ArrayList<String>();
	List<String> link = new ArrayList<String>();
	/**
	 * Field initializers run before the constructor body, so both files are read as soon as the
	 * object is built.
	 */
	String data = Valdero.sdtoString(path);
	String data2 = Valdero.sdtoString(path2);
	String[] item ;
	String[] item2;

	MyBook() {
		// A missing file leaves its list empty, which can leave the two lists with different
		// lengths. An empty file holds no entry either, though split gives one empty string for it.
		if(data!=null)  item = data.length()==0 ? new String[0] : data.split("\n");
		if(data2!=null) item2 = data2.length()==0 ? new String[0] : data2.split("\n");
		if(data!=null)
			for (int i = 0; i < item.length; i++) {
				title.add(item[i]);
			}
		if(data2!=null)
			for(int i=0;i<item2.length;i++)
			{
				link.add(item2[i]);
			}
	}

	List<String> getTitle() {
		return title;
	}

	List<String> getLink() {
		return link;
	}

	void add(String t, String l) {
		title.add(t);
		link.add(l);
		save();
	}

	void remove(int position) {
		title.remove(position);
		link.remove(position);
		save();
	}

	void save() {
		data = "";
		// Every entry is written with a trailing newline, which split("\n") drops again on the
		// next load.
		for (int i = 0; i < title.size(); i++) {
			data += title.get(i) + "\n";
		}
		Valdero.stringtosd(data, path);
		data = "";
		for (int i = 0; i < link.size(); i++) {
			data += link.get(i) + "\n";
		}
		Valdero.stringtosd(data, path2);
	}
}
