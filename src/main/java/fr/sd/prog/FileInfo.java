package fr.sd.prog;

/**
 * A subfolder of the page shown: its name, the page's path and its own absolute path.
 */
public class FileInfo {
	private String name;
	private String parentPath;
	private String path;

	public FileInfo(String name, String parentPath, String path) {
		this.name = name;
		this.parentPath = parentPath;
		this.path = path;
	}

	public String getName() {
		return name;
	}

	public String getPath() {
		return path;
	}
}
