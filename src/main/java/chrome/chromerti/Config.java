/*
 * Holds shared constants: the file upload endpoint and an image directory name.
 */
package chrome.chromerti;

public class Config {
    // File upload url
    public static final String FILE_UPLOAD_URL = "http://upload.example/brandtrack.php";
    public static final String IMAGE_DIRECTORY_NAME = "Android File Upload";
}
