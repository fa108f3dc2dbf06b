/*
 * Holds up to four captured photos in parallel lists and draws them above a four-entry menu,
 * mapping key presses to menu actions. Raw JPEG bytes, source bytes and scaled thumbnails are
 * added by the caller; a background thread built by loadThumbnails fills a further list that paint
 * needs before it shows any photo. Uploading runs on its own thread: each JPEG goes through the
 * web service, the returned IDs are posted with the story form's title and caption, and all lists
 * are then cleared. The title string and the uploading flag are shared between that thread and the
 * key and paint handlers.
 */
package cameraUI;

import imageHandler.ImageScaler;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import alertUI.Alerts;
import ports.WebService;

/**
 * This class is a canvas to display photos using a vector, which includes a history thumb drawing function and a upload function.
 * This function preview 4 images taken by the user and decide whether to send it to the server.
 */

public final class CameraCanvas extends Canvas {

    /**
     * Raw bytes sent by uploadStory; its size is the photo count that isFull and getPhotoCount
     * report.
     */
    private Vector jpegData;
    /**
     * Scaled images made by addImage, drawn by paint and drawThumbnails; removePhoto treats the
     * same index here, in jpegData and in sourceData as one photo.
     */
    private Vector thumbs;
    /**
     * Bytes given to addImage; in mode 0, loadThumbnails rescales each of them to half the canvas
     * width.
     */
    private Vector sourceData;
    /**
     * Filled only by the loadThumbnails thread; paint shows no photos while it is empty, and it is
     * emptied whenever the canvas returns to the previous screen.
     */
    private Vector selectedImages;
    /**
     * Highlighted menu row, kept within 0 to menu.getCount()-1 by the UP and DOWN handling.
     */
    private int itemIndex = 0;
    /**
     * Photo that paint draws from selectedImages instead of thumbs in the single-row layout; LEFT
     * and RIGHT keep it within 0 to 3.
     */
    private int selectedIndex = 0;
    /**
     * Drawn centred at the top; replaced by menu hints on UP/DOWN and by progress text from the
     * upload thread.
     */
    private String title = "Story Creator";
    private CameraMenu menu;
    private StoryForm storyForm;
    private WebService uploader;
    /**
     * True from the call to uploadStory until its thread leaves the upload loop; while true,
     * runMenuAction refuses another upload.
     */
    private boolean uploading;
    /**
     * While true, paint shows the return message instead of the menu and any key clears the photos
     * and goes back.
     */
    private boolean finished;
    private Image rightArrowImage;
    private Image leftArrowImage;
    /**
     * Size of the thumbnail made by the latest addImage call, used by drawThumbnails for its slot
     * spacing; clear resets both to 0.
     */
    private int imageWidth;
    private int imageHeight;
    private Displayable previousScreen;
    private Display display;
    /**
     * One flag per menu entry, all false after construction; drawMenu greys out a selected row
     * whose flag is set.
     */
    private boolean[] selectedFlags;

    /**
     * previousScreen is where Back, # and * return, and where an upload confirmation leads when
     * this canvas is current.
     */
    public CameraCanvas(Display display, Displayable previousScreen) {
        this.setFullScreenMode(true);
        this.display = display;
        this.previousScreen = previousScreen;

        menu = new CameraMenu();
        storyForm = new StoryForm("Story Description", display, this);
        uploader = new WebService();
        jpegData = new Vector();
        thumbs = new Vector();
        sourceData = new Vector();
        selectedImages = new Vector();
        imageHeight = 0;
        imageWidth = 0;
        loadArrowImages();
        // Must come after the menu is built, since the array length is taken from menu.getCount().
        initSelectedFlags();
        finished = false;
    }

    private void initSelectedFlags(){
        selectedFlags = new boolean[menu.getCount()];
        for(int i=0;i<menu.getCount();i++)
            selectedFlags[i]=false;
    }

    /**
     * A missing resource leaves that arrow null, and drawThumbnails then draws neither arrow.
     */
    private void loadArrowImages(){
        String filename = "/camera/arrowright.png";
        try {
            rightArrowImage = Image.createImage(filename);
        } catch (IOException ex) {
            System.err.println("Cannot Load Left Arrow: " + ex);
        }
        filename = "/camera/arrowleft.png";
        try {
            leftArrowImage = Image.createImage(filename);
        } catch (IOException ex) {
            System.err.println("Cannot Load Right Arrow: " + ex);
        }
    }

    public final int getImageWidth(){
        return imageWidth;
    }

    public final int getImageHeight(){
        return imageHeight;
    }
    
    /**
     * The worker walks sourceData in order: mode 0 scales each source to half the canvas width,
     * any other mode reuses the thumbnail at the same index, so thumbs must hold at least as many
     * entries as sourceData. Each image is appended to selectedImages; when all are done the
     * status is set and this canvas is made current.
     */
    public final void loadThumbnails(final CameraCanvas2 camera, final int mode) {
        // Create thumbnails in separate thread, to not stall the process

        new Thread() {
            public final void run() {
                for (int count = 0; count < sourceData.size(); count++) {
                    // Progress is counted from 1, so the second image reports 2.
                    camera.showThumbLoading(count + 1);
                    // Fill slot with thumbnail

                    Image newThumb = null;
                    if (mode == 0) {
                        newThumb = ImageScaler.scaleImage((byte[]) sourceData.elementAt(count), getWidth() / 2);
                    } else {
                        newThumb = (Image) thumbs.elementAt(count);
                    }

                    // The thread stops at the first failed thumbnail, leaving the images already
                    // added in selectedImages and the display unchanged.
                    if (newThumb == null) {
                        title = "Cannot Create Thumb!";
                        return;
                    }

                    selectedImages.addElement(newThumb);
                }

                camera.setStatus("Camera Started");
                // The canvas is shown only after every thumbnail is in place, so paint finds a
                // full selectedImages list.
                display.setCurrent(CameraCanvas.this);
            }
        }.start();


    }

    /**
     * Adds to jpegData only; callers pair it with addImage so removePhoto removes the matching
     * entries in all three lists.
     */
    public final void addJpeg(byte[] data) {
        jpegData.addElement(data);
    }

    /**
     * Empties all four lists and resets the thumbnail size; runs after a successful upload and
     * when leaving the finished state.
     */
    public final void clear() {
        jpegData.removeAllElements();
        thumbs.removeAllElements();
        sourceData.removeAllElements();
        selectedImages.removeAllElements();
        imageHeight = 0;
        imageWidth = 0;
        System.gc();
    }

    /**
     * The scaled image's size becomes imageWidth and imageHeight, so the latest photo sets the
     * slot size for every thumbnail drawn by drawThumbnails.
     */
    public final void addImage(byte[] data, int maxWidth) {
        sourceData.addElement(data);

        Image img = ImageScaler.scaleImage(data, maxWidth);
        imageWidth = img.getWidth();
        imageHeight = img.getHeight();

        thumbs.addElement(img);
    }

    public final int getPhotoCount() {
        return jpegData.size();
    }

    /**
     * Four slots match the four-wide row and the 2x2 grid used in drawing.
     */
    public final boolean isFull() {
        if (jpegData.size() >= 4) {
            return true;
        }

        return false;
    }
    /**
     * Bounds are checked against thumbs only, so jpegData and sourceData must be at least as long;
     * selectedImages is left as it is.
     */
    public final void removePhoto(int number) {
        if (number >= thumbs.size() || number < 0 || thumbs.size() == 0) {
            return;
        }

        thumbs.removeElementAt(number);
        jpegData.removeElementAt(number);
        sourceData.removeElementAt(number);
        System.gc();
    }

    /**
     * No bounds check: Vector.elementAt throws ArrayIndexOutOfBoundsException for an index outside
     * jpegData.
     */
    public final byte[] getPhoto(int index) {
        return (byte[]) jpegData.elementAt(index);
    }

    /**
     * (x, y) is the bottom-right corner of the block: orientation 0 gives a row of four slots,
     * orientation 1 a 2x2 grid, and any other value draws nothing. The thumbnail at selectedNum
     * gets a red frame.
     */
    public final void drawThumbnails(Graphics g, int x, int y, int maxW, int orientation,int selectedNum) {
        // Draw thumbnails as set now
        int nextX = 0;
        int nextY = 0;
        if (orientation == 0) {
            // The row is four slots wide, each imageWidth plus a 1 px gap; e.g. imageWidth 40 and
            // x 240 give 240 - 41*4 = 76, so slots start at 76, 117, 158 and 199, with their tops
            // imageHeight + 2 above y.
            nextX = x - ((imageWidth + 1) * 4);
            nextY = y - imageHeight - 2;
            
            for (int i = 0; i < thumbs.size(); i++) {
                g.drawImage((Image) thumbs.elementAt(i), nextX, nextY, Graphics.TOP | Graphics.LEFT);
                if(selectedNum == i){
                    g.setColor(0xff0000);
                    // drawRect covers width+1 pixels, so this frame sits one pixel outside the
                    // thumbnail on every side.
                    g.drawRect(nextX-1, nextY-1, imageWidth+1, imageHeight+1);
                }
                nextX += imageWidth + 1;
            }
            // Draw arrows
            if(leftArrowImage == null || rightArrowImage ==null){
                return;
            }
            // Left arrow's left edge at 50 plus its own width, right arrow's right edge at x, both
            // with their bottoms on y.
            g.drawImage(leftArrowImage, 50 + leftArrowImage.getWidth(), y - leftArrowImage.getHeight(), Graphics.TOP | Graphics.LEFT);
            g.drawImage(rightArrowImage, x, y - rightArrowImage.getHeight(), Graphics.TOP | Graphics.RIGHT);

        } else if (orientation == 1) {
            // Grid columns start maxW/2 + imageWidth + 1 left of x; e.g. maxW 100, imageWidth 40
            // and x 240 give 149 and then 190.
            nextX = x - (maxW / 2 + (imageWidth + 1));
            nextY = y - (imageHeight * 2) - 2;
            for (int i = 0; i < thumbs.size(); i++) {
                g.drawImage((Image) thumbs.elementAt(i), nextX, nextY, Graphics.TOP | Graphics.LEFT);
                if(selectedNum == i){
                    g.setColor(0xff0000);
                    g.drawRect(nextX-1, nextY-1, imageWidth+1, imageHeight+1);
                }
                nextX += imageWidth + 1;
                // After the second thumbnail the next row starts at the left column, so indexes 0
                // and 1 form the top row and 2 and 3 the bottom row.
                if (i == 1) {
                    nextY += imageHeight + 1;
                    nextX = x - (maxW / 2 + (imageWidth + 1));
                }
                
            }
            if(leftArrowImage == null || rightArrowImage ==null){
                return;
            }
            // Draw arrows
            g.drawImage(leftArrowImage, 50 + leftArrowImage.getWidth(), y - leftArrowImage.getHeight(), Graphics.TOP | Graphics.LEFT);
            g.drawImage(rightArrowImage, x, y - rightArrowImage.getHeight(), Graphics.TOP | Graphics.RIGHT);
        }


    }

    protected final void paint(Graphics g) {
        g.setColor(0xffffff);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setColor(0x000000);
        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
        g.drawString(title, getWidth() / 2, 1, Graphics.TOP | Graphics.HCENTER);
        // Needs at least one thumb and one selected image; the lists are emptied when the canvas
        // is left or its upload is done, and a repaint may still come then.
        if (thumbs.size() == 0 || selectedImages.size() == 0) {
            return;
        }
        // The layout is chosen from the first thumbnail alone, so all thumbnails are taken to
        // share its shape.
        int h = ((Image) thumbs.elementAt(0)).getHeight();
        int w = ((Image) thumbs.elementAt(0)).getWidth();
        int x = 0;
        // Bottom edge of the single row: 20 px below the top plus the height of the first selected
        // image.
        int y = 20 + ((Image) selectedImages.elementAt(0)).getHeight();
        // Thumbs taller than wide are drawn in one row
        if (h > w) {

            // Draw thumbs and reset selected position

            for (int i = 0; i < sourceData.size(); i++) {
                // The selected photo comes from selectedImages and x advances by its width,
                // pushing later thumbnails right. The loop runs over sourceData, so thumbs and
                // selectedImages need at least that many entries.
                if (selectedIndex == i) {
                    g.drawImage((Image) selectedImages.elementAt(i), x, y, Graphics.BOTTOM | Graphics.LEFT);
                    x += ((Image) selectedImages.elementAt(i)).getWidth();
                } else {
                    g.drawImage((Image) thumbs.elementAt(i), x, y, Graphics.BOTTOM | Graphics.LEFT);
                    x += ((Image) thumbs.elementAt(i)).getWidth();
                }
            }
        } else {

            // Draw thumbs and reset selected position

            int dx = 0;
            // Grid of two columns centred on the middle with a 6 px gap; e.g. canvas width 240 and
            // w 80 centre them at 77 and 163, spanning 37-117 and 123-203.
            int dy = 20;
            for (int i = 0; i < thumbs.size(); i++) {
                if(i%2 ==0){
                    dx = getWidth()/2-w/2-3;
                }else{
                    dx = getWidth()/2+w/2+3;
                }
                g.drawImage((Image) thumbs.elementAt(i), dx, dy, Graphics.TOP | Graphics.HCENTER);
                // After the second thumbnail the next row starts h + 2 below the first, whose top
                // is at 20.
                if(i==1){
                    dy = 20 +h +2;
                }
            }

        }
        if (!finished) {
            menu.drawMenu(g, getWidth(), getHeight(), 100, itemIndex,selectedFlags);
            return;
        }

        // Show we've finished
        g.drawString("Please Press any key to", getWidth() / 2, getHeight() - Font.getDefaultFont().getHeight(), Graphics.BOTTOM | Graphics.HCENTER);
        // The two message lines are stacked up from the bottom edge, the upper one raised by one
        // font height.
        g.drawString("to return back to Camera", getWidth() / 2, getHeight(), Graphics.BOTTOM | Graphics.HCENTER);

    }

    /**
     * In the finished state any key clears the photos and returns; otherwise keys 1-3 run menu
     * entries 0-2, # and * leave, and any other key goes through game actions.
     */
    public final void keyPressed(int code) {
        if (finished) {
            clear();
            finished = false;
            display.setCurrent(previousScreen);
            return;
        }

        switch (code) {
            case KEY_NUM1: {
                // Upload the story
                runMenuAction(0);
                break;
            }

            case KEY_NUM2: {
                // Open the story form
                runMenuAction(1);
                break;
            }

            case KEY_NUM3: {
                // Same text as menu entry 2 in runMenuAction.
                Alerts.showInfo(display, "Help Menu", "0 - Upload Story "
                        + "\n   **(A title is required. Please  check 'Create A StoryBoard' for detail)"
                        + "\n1 - Create A StoryBoard "
                        + "\n  **(Description of the image. Title and Caption should be filled in this form)"
                        + "\n2 - Help Menu \n3 - Back "
                        + "\n  **(Return back to Camera)\n");
                break;
            }

            // Keys 4 to 9 and 0 do nothing and trigger no repaint.
            case KEY_NUM4: {
                break;
            }

            case KEY_NUM5: {
                break;
            }

            case KEY_NUM6: {
                break;
            }

            case KEY_NUM7: {
                break;
            }

            case KEY_NUM8: {
                break;
            }

            case KEY_NUM9: {
                break;
            }

            case KEY_POUND: {

                // Return To Camera Screen
                selectedImages.removeAllElements();
                display.setCurrent(previousScreen);
                break;
            }

            case KEY_STAR: {

                selectedImages.removeAllElements();
                display.setCurrent(previousScreen);
                break;
            }

            case KEY_NUM0: {
                break;
            }

            default: {
                int action = 0;

                // Get action if using game-keys

                try {

                    // getGameAction throws IllegalArgumentException for a code that is not a key;
                    // the handler then returns without repainting.
                    action = getGameAction(code);
                } catch (Exception ex) {
                    System.err.println("Invalid KeyCode: " + code);
                    return;
                }

                // Handle keys

                if (action == Canvas.UP) {
                    itemIndex = Math.max(0, itemIndex - 1);
                    title = menu.getHint(itemIndex);
                } else if (action == Canvas.DOWN) {
                    // Clamped to the last menu row, and the row's hint replaces the title.
                    itemIndex = Math.min(menu.getCount() - 1, itemIndex + 1);
                    title = menu.getHint(itemIndex);
                } else if (action == Canvas.LEFT) {
                    selectedIndex = Math.max(0, selectedIndex - 1);
                } else if (action == Canvas.RIGHT) {
                    // Capped at 3 for the four slots, whatever number of photos is held.
                    selectedIndex = Math.min(3, selectedIndex + 1);
                } else if (action == Canvas.FIRE) {
                    runMenuAction(itemIndex);
                }
                // Raw codes are checked after the game action: -6 runs the highlighted entry and
                // -11 leaves as # does.
                if (code == -6) {

                    // Call command based on menu selection

                    runMenuAction(itemIndex);
                } else if (code == -11) {

                    // Return To Camera Screen

                    selectedImages.removeAllElements();
                    display.setCurrent(previousScreen);
                }

                // Each key handled here repaints, so the new highlight, title or selected photo
                // shows at once.
                repaint();
                break;
            }
        }
    }
    
/*
 * Runs the menu entry with the given index
 */

    private void runMenuAction(int index) {
        // Indexes follow the order of CameraMenu's labels: upload, story form, help, back.
        switch (index) {
            case 0: {
                // A second upload is refused while the flag set for the upload is still true.
                if (uploading) {
                    Alerts.showError(display, "Uploading In Progress.", "Please wait until uploading complete. Or Click Back and Exit Camera Canvas to disconnect");
                    return;
                }
                // Titles of at least 3 characters pass; e.g. "Cat" is accepted and "Go" is
                // refused.
                if (storyForm.getTitle().length() < 3) {
                    Alerts.showError(display, "No Enough Information", "Title is missing or too short: Please Click 'Create A New Story' and enter a title or Click 'Back' to return to Camera Canvas and "
                            + " select 'Upload' if you do not want to create a story");
                    return;
                }
                uploadStory();
                break;
            }

            case 1: {
                if (storyForm != null) {
                    // The snapshot lets the form's Cancel put back the title and caption as they
                    // were when it was opened.
                    storyForm.saveFields();
                    display.setCurrent(storyForm);
                }
                break;
            }

            case 3: {
                // Return To Camera Screen
                selectedImages.removeAllElements();
                display.setCurrent(previousScreen);

                break;
            }

            case 2: {
                Alerts.showInfo(display, "Help Menu", "0 - Upload Story "
                        + "\n   **(A title is required. Please  check 'Create A StoryBoard' for detail)"
                        + "\n1 - Create A StoryBoard "
                        + "\n  **(Description of the image. Title and Caption should be filled in this form)"
                        + "\n2 - Help Menu \n3 - Back "
                        + "\n  **(Return back to Camera)\n");
                break;
            }

            default: {
                break;
            }
        }
    }

    private void uploadStory() {
        // The flag is set before the thread starts, so a second request can't pass the check in
        // runMenuAction.
        uploading = true;
        new Thread() {
            public final void run() {
                boolean success = false;
                String id = "";
                int count = 0;
                Vector result = new Vector();
                // The title is written from this worker thread and read by paint on the UI thread,
                // with repaint calls to show each change.
                title = "Start Uploading ...";

                repaint();

                for (int i = 0; i < jpegData.size(); i++) {
                    count++;
                    title = "Uploading: Image" +count + "/" + jpegData.size();
                    // Each JPEG is sent in jpegData order; a returned ID shorter than 4 characters
                    // counts as failure.
                    id = uploader.uploadImage((byte[]) jpegData.elementAt(i),"");
                    // Quit if uploading wasn't successful
                    if (id.length() < 4) {
                        // Display "invalid authorization" alert if necessary

                        Alerts.showError(display, "Authorization Error", "Please Check your username and password!\n To register, please visit \nstories.example\n");
                        // A failure clears success even when earlier images went through, so
                        // nothing is posted; e.g. first image accepted, second refused leaves
                        // success false.
                        success = false;
                        break;
                    }
                    // IDs are trimmed and collected in upload order for postComic.
                    result.addElement(id.trim());
                    success = true;
                    repaint();
                }
                // Reset after the loop on every path, so a later upload request is accepted.
                uploading = false;

                // Say thanks

                if (success) {
                    // The story is posted only when the form's title is longer than 2 characters
                    // at this point.
                    if(storyForm.getTitle().length() >2 ){
                        uploader.postComic(result,storyForm.getTitle(),storyForm.getCaption());
                    }
                    finished = true;
                    title = "Upload Completed!";
                    finished = false;
                    // All photos are dropped after a successful upload, so the canvas shows no
                    // photos until new ones are added.
                    clear();
                    // When this canvas is on screen, dismissing the alert leads to previousScreen;
                    // otherwise the alert uses the display's default next screen.
                    if (display.getCurrent() == CameraCanvas.this) {
                        Alerts.showConfirmationThen(display, "Uploaded OK", "Added your panel story \"" + storyForm.getTitle() + "\"", previousScreen);
                    } else {
                        Alerts.showConfirmation(display, "Uploaded OK", "Added your panel story \"" + storyForm.getTitle() + "\"");
                    }
                } else if (id.length() == 0) {
                    // Upload failed: an empty reply is a failed connection

                    Alerts.showError(display, "Cannot Upload Images.", "The Network Connection is not avaliable, please check your connection settings or restart your application");
                }

            }
        }.start();
    }

    /**
     * Read by other code to learn whether the upload thread is still in its loop.
     */
    public final boolean isUploading() {
        return uploading;
    }
}
