/*
 * Browses the device photo folder, previews a chosen picture and hands its bytes to a FormScreen,
 * and also writes given image bytes into that folder. initialize starts a background thread that
 * lists the folder through the file connection API, caches the file names in the static imagePaths
 * and shows them as rows in imageList. Picking a row in commandAction runs loadImageAt on another
 * thread, which reads the file into imageData and shows a scaled preview with Done and Cancel;
 * Done or Ok passes imageData to listener.onFileLoaded. The static photosDir is shared by every
 * path and is reloaded from the system property before each listing or read, because saveImage
 * leaves a full file path in it. The anonymous threads reach private fields through the static
 * accessor pairs at the end.
 */
package unnamed;

import com.galneno.indiui.IndiCommand;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;

/**
 * Receives Ok, select, back, Cancel and Done from the lists, preview and dialogs on which it
 * registers itself as commandListener.
 */
public final class PhotoGalleryScreen implements IndiCommandListener {
	/**
	 * Set to this in the constructor and again by saveImage; getInstance returns it when a thread
	 * registers this object as a screen's commandListener.
	 */
	private PhotoGalleryScreen instance;

	/**
	 * Receives the picked bytes, or null when the user backs out or access is denied; may be null,
	 * and every call to it is guarded.
	 */
	public FormScreen listener;

	/**
	 * Makes a second initialize call do nothing; cleared by back, Done and a SecurityException so
	 * the gallery can be opened again.
	 */
	private boolean started = false;

	/**
	 * Static, so once the folder has been listed, later loads rebuild rows from imagePaths instead
	 * of touching the file system; reset to false on any load failure.
	 */
	public static boolean galleryLoaded = false;

	private ScrollList previewScreen;

	private ItemList imageList = new ItemList("Image list", 3, null);

	private FrameEntry imageItem;

	private Image image;

	private Image cameraIcon;

	private String fileName;

	/**
	 * Shared folder or file URL: loadPhotosDirectory reloads it from the fileconn.dir.photos
	 * property, while saveImage overwrites it with the saved file's full path.
	 */
	private static String photosDir = null;

	private String selectedPath;

	private String sizeTooLargeMessage = "Size of the image is large. Select a image below 50kb";

	private String fileNotFoundMessage = "files not found. Please add the image to photo gallery";

	private String accessDeniedMessage = "please allow application to access the gallery";

	private String pleaseWaitMessage = "Please wait........";

	private String selectOptionMessage = "please select the option";

	private String selectDifferentMessage = "Select a different image";

	private Enumeration fileEnumeration = null;

	/**
	 * File names relative to photosDir in listing order; a row's index in imageList is used
	 * directly as an index here by loadImageAt.
	 */
	public static Vector imagePaths = new Vector();

	/**
	 * Set when saveImage hits an IOException and never cleared in this class.
	 */
	public static boolean ioFailed = false;

	/**
	 * Raw bytes of the last previewed file, passed unchanged to the listener; the scaled Image is
	 * only for display.
	 */
	private byte[] imageData;

	private ScrollList listView = new ScrollList(" ");

	private IndiCommand okCommand = new IndiCommand("Ok", null, null, Command.OK, 1);

	private IndiCommand backCommand = new IndiCommand("cancel", null, null, Command.CANCEL, 2);

	private IndiCommand doneCommand = new IndiCommand("Done", null, null, Command.OK, 1);

	private IndiCommand cancelCommand = new IndiCommand("Cancel", null, null, Command.CANCEL, 2);

	/**
	 * One reusable dialog whose text is replaced through layoutText before each display.
	 */
	private LoadingScreen alertMessage = new LoadingScreen(null, "  ", 2);

	public PhotoGalleryScreen() {
		this.instance = this;
	}

	public final void initialize() {
		if (!this.started) {

			this.started = true;
			Bounds previewBounds = new Bounds(0, 160, 240, 137, 0, 0, -16777216, 0, -328966, true);
			this.previewScreen = new ScrollList(" title", previewBounds);
			// A local that shadows the static photosDir; it only decides whether to start loading,
			// and the thread reads the property again itself.
			String photosDir = System.getProperty("fileconn.dir.photos");
			// The same icon is reused for every row and its size sets each row's image size; if it
			// is missing, building rows throws and the load ends in the file-not-found alert.
			this.cameraIcon = (Image) MainCanvas.images.get("camera");
			if (null != photosDir) {
				loadImageList();
			}

		}
	}

	/**
	 * True only when both the photo folder property and the FileConnection version property are
	 * set; nothing is opened to check.
	 */
	public final boolean isFileConnectionSupported() {
		boolean isSupported = false;

		String imgDir = System.getProperty("fileconn.dir.photos");
		String fileConnVersion = System.getProperty("microedition.io.file.FileConnection.version");
		if (null != fileConnVersion && null != imgDir) {
			isSupported = true;
		}

		return isSupported;
	}

	/**
	 * Runs on its own thread and reports through a dialog rather than a return value; a file that
	 * already exists under that name is left untouched and reported as already saved.
	 */
	public final void saveImage(final byte[] imageBytes, final String name) {
		this.instance = this;

		(new Thread() {

			public final void run() {
				FileConnection connection = null;
				String message = null;

				String fileConnVersion;

				try {
					if (imageBytes == null) {
						message = "Unable to save " + name + " image";
					} else {
						String result;
						fileConnVersion = System.getProperty("microedition.io.file.FileConnection.version");
						// The folder is re-read and name appended with exactly one slash between,
						// so a folder ending in / plus name gives folder+name, and photosDir now
						// holds the full file URL.
						PhotoGalleryScreen.setPhotosDir(System.getProperty("fileconn.dir.photos"));
						if (fileConnVersion != null && PhotoGalleryScreen.getPhotosDir() != null) {
							if (PhotoGalleryScreen.getPhotosDir().endsWith("/")) {
								PhotoGalleryScreen.setPhotosDir(PhotoGalleryScreen.getPhotosDir() + name);
							} else {
								PhotoGalleryScreen.setPhotosDir(PhotoGalleryScreen.getPhotosDir() + "/" + name);
							}

							// Opened READ_WRITE because create and openOutputStream need write
							// access; exists decides between refusing and writing.
							if ((connection = (FileConnection) Connector.open(PhotoGalleryScreen.getPhotosDir(), Connector.READ_WRITE)).exists()) {
								result = "Image already saved.";
							} else {
								connection.create();
								OutputStream out = connection.openOutputStream();
								out.write(imageBytes);
								out.flush();
								out.close();
								result = name + " image saved to : " + PhotoGalleryScreen.getPhotosDir() + " succesfully.";
							}
						} else {
							result = "Your phone does not support save image feature.";
						}

						message = result;
					}
				} catch (SecurityException e) {
					message = "Application access set to \"not allowed\". Kindly change the application settings to enable it.";
				} catch (IOException e) {
					PhotoGalleryScreen.ioFailed = true;
					message = "Unable to save image";
				} catch (Exception e) {
					message = "Unable to save image";
				} finally {
					// Closing is attempted on every path; if no connection was opened, the
					// resulting exception is swallowed here as well.
					try {
						connection.close();
					} catch (Exception ignored) {
						;
					}

				}

				// Built after the finally block so every outcome, failures included, shows one
				// message whose Ok command is routed back to commandAction.
				LoadingScreen dialog = new LoadingScreen(null, message, 1);
				dialog.addCommand(PhotoGalleryScreen.getOkCommand(PhotoGalleryScreen.this));
				dialog.scrollable = true;
				dialog.commandListener = PhotoGalleryScreen.getInstance(PhotoGalleryScreen.this);
				MainCanvas.getInstance().setScreen(dialog);
			}
		}).start();
	}

	public static void loadPhotosDirectory() {
		photosDir = System.getProperty("fileconn.dir.photos");
	}

	/**
	 * Returns at once; the thread does the listing and switches screens itself, and the outer
	 * catch only covers failing to start that thread.
	 */
	private synchronized void loadImageList() {
		try {
			(new Thread() {

				public final void run() {
					try {
						PhotoGalleryScreen.loadPhotosDirectory();
						if (PhotoGalleryScreen.getPhotosDir() == null) {
							return;
						}

						// First load shows a please-wait list and enumerates the folder; later
						// loads skip the file system and build rows from the cached imagePaths.
						if (!PhotoGalleryScreen.galleryLoaded) {
							PhotoGalleryScreen.galleryLoaded = true;
							PhotoGalleryScreen.getImageList(PhotoGalleryScreen.this).addCommand(PhotoGalleryScreen.getBackCommand(PhotoGalleryScreen.this));
							PhotoGalleryScreen.getImageList(PhotoGalleryScreen.this).commandListener = PhotoGalleryScreen.getInstance(PhotoGalleryScreen.this);
							PhotoGalleryScreen.getListView(PhotoGalleryScreen.this).addItem(new TextItem(PhotoGalleryScreen.getPleaseWaitMessage(PhotoGalleryScreen.this), -16777216, false));
							MainCanvas.getInstance().setScreen(PhotoGalleryScreen.getListView(PhotoGalleryScreen.this));
							FileConnection connection = (FileConnection) Connector.open(PhotoGalleryScreen.getPhotosDir(), Connector.READ);
							if (null != connection) {
								// Entries are pulled one at a time from this enumeration into the
								// fileName field.
								PhotoGalleryScreen.setFileEnumeration(PhotoGalleryScreen.this, connection.list("*", false));

								while (PhotoGalleryScreen.getFileEnumeration(PhotoGalleryScreen.this).hasMoreElements()) {
									PhotoGalleryScreen.setFileName(PhotoGalleryScreen.this, (String) PhotoGalleryScreen.getFileEnumeration(PhotoGalleryScreen.this).nextElement());
									// Directory entries come back with a trailing slash, so they
									// are skipped; only plain files become rows and entries in
									// imagePaths, keeping both in the same order.
									if (!PhotoGalleryScreen.getFileName(PhotoGalleryScreen.this).endsWith("/") && !PhotoGalleryScreen.getFileName(PhotoGalleryScreen.this).endsWith("\\")) {
										PhotoGalleryScreen.setImageItem(PhotoGalleryScreen.this,
												new FrameEntry(PhotoGalleryScreen.getFileName(PhotoGalleryScreen.this),
														null,
														PhotoGalleryScreen.getCameraIcon(PhotoGalleryScreen.this),
														2,
														PhotoGalleryScreen.getCameraIcon(PhotoGalleryScreen.this).getWidth(),
														PhotoGalleryScreen.getCameraIcon(PhotoGalleryScreen.this).getHeight(),
														true,
														true,
														false));
										PhotoGalleryScreen.getImageList(PhotoGalleryScreen.this).addItem(PhotoGalleryScreen.getImageItem(PhotoGalleryScreen.this));
										PhotoGalleryScreen.imagePaths.addElement(PhotoGalleryScreen.getFileName(PhotoGalleryScreen.this));
									}
								}
							}

							connection.close();
						} else {
							PhotoGalleryScreen.getImageList(PhotoGalleryScreen.this).addCommand(PhotoGalleryScreen.getBackCommand(PhotoGalleryScreen.this));
							PhotoGalleryScreen.getImageList(PhotoGalleryScreen.this).commandListener = PhotoGalleryScreen.getInstance(PhotoGalleryScreen.this);

							for (int i = 0; i < PhotoGalleryScreen.imagePaths.size(); ++i) {
								PhotoGalleryScreen.setImageItem(PhotoGalleryScreen.this, new FrameEntry((String) PhotoGalleryScreen.imagePaths.elementAt(i),
										null,
										PhotoGalleryScreen.getCameraIcon(PhotoGalleryScreen.this),
										2,
										PhotoGalleryScreen.getCameraIcon(PhotoGalleryScreen.this).getWidth(),
										PhotoGalleryScreen.getCameraIcon(PhotoGalleryScreen.this).getHeight(),
										true,
										true,
										false));
								PhotoGalleryScreen.getImageList(PhotoGalleryScreen.this).addItem(PhotoGalleryScreen.getImageItem(PhotoGalleryScreen.this));
							}
						}

						// An empty folder, or one holding only subfolders, ends in the
						// file-not-found alert instead of an empty list.
						if (PhotoGalleryScreen.imagePaths.size() <= 0) {
							PhotoGalleryScreen.getAlertMessage(PhotoGalleryScreen.this).layoutText(PhotoGalleryScreen.getFileNotFoundMessage(PhotoGalleryScreen.this));
							MainCanvas.getInstance().setScreen(PhotoGalleryScreen.getAlertMessage(PhotoGalleryScreen.this));
						} else {
							// The please-wait line is replaced with a prompt, and listView is set
							// before imageList, the same order the Cancel and too-large paths use.
							PhotoGalleryScreen.getListView(PhotoGalleryScreen.this).removeAllItems();
							PhotoGalleryScreen.getListView(PhotoGalleryScreen.this).addItem(new TextItem("Select an image :", -16777216, false));
							MainCanvas.getInstance().setScreen(PhotoGalleryScreen.getListView(PhotoGalleryScreen.this));
							MainCanvas.getInstance().setScreen(PhotoGalleryScreen.getImageList(PhotoGalleryScreen.this));
						}
					} catch (SecurityException e) {
						// Access denied: cached state is reset and started cleared so a later
						// initialize retries from scratch, and the listener is told nothing was
						// picked.
						PhotoGalleryScreen.galleryLoaded = false;
						PhotoGalleryScreen.imagePaths.removeAllElements();
						PhotoGalleryScreen.setStarted(PhotoGalleryScreen.this, false);
						PhotoGalleryScreen.getAlertMessage(PhotoGalleryScreen.this).layoutText(PhotoGalleryScreen.getAccessDeniedMessage(PhotoGalleryScreen.this));
						MainCanvas.getInstance().setScreen(PhotoGalleryScreen.getAlertMessage(PhotoGalleryScreen.this));
						if (PhotoGalleryScreen.getListener(PhotoGalleryScreen.this) != null) {
							PhotoGalleryScreen.getListener(PhotoGalleryScreen.this).onFileLoaded(null, false, null);
						}
					} catch (Exception e) {
						// Any other failure clears the cache but leaves started as it was.
						PhotoGalleryScreen.galleryLoaded = false;
						PhotoGalleryScreen.imagePaths.removeAllElements();
						PhotoGalleryScreen.getAlertMessage(PhotoGalleryScreen.this).layoutText(PhotoGalleryScreen.getFileNotFoundMessage(PhotoGalleryScreen.this));
						MainCanvas.getInstance().setScreen(PhotoGalleryScreen.getAlertMessage(PhotoGalleryScreen.this));
					}

				}
			}).start();
		} catch (Exception e) {
			// Reached only if the loading thread cannot be started.
			this.alertMessage.layoutText(this.pleaseWaitMessage);
			MainCanvas.getInstance().setScreen(this.alertMessage);
		}

	}

	/**
	 * Synchronized, so commands from different screens are handled one at a time on this object.
	 */
	public final synchronized void commandAction(IndiCommand command) {
		// Ok comes from the save-result dialog; it hands over whatever imageData holds, which is
		// null if nothing was previewed, then returns to MainCanvas.previous.
		if (command == this.okCommand) {
			if (this.listener != null) {
				this.listener.onFileLoaded(this.imageData, false, null);
			}

			MainCanvas.getInstance().setScreen(MainCanvas.previous);
		} else if (command == CommandScreen.selectCommand) {
			// -1 means no row is chosen; otherwise the index lines up with imagePaths because rows
			// were added in the same order.
			int i = this.imageList.getSelectedIndex();
			if (i != -1) {
				loadPhotosDirectory();
				if (photosDir != null) {
					this.loadImageAt(i);
				}
			} else {
				this.alertMessage.layoutText(this.selectOptionMessage);
				MainCanvas.getInstance().setScreen(this.alertMessage);
			}
		} else if (command == this.backCommand) {
			// Back clears started so the next initialize loads again, and reports null data,
			// meaning nothing was picked.
			this.started = false;
			this.imageList.paint();
			if (this.listener == null) {
				return;
			}

			this.listener.onFileLoaded(null, false, null);
		} else if (command == this.cancelCommand) {
			// Clears the preview's items and commands, so the next preview does not carry a second
			// Done and Cancel, then returns to the list.
			this.previewScreen.clearCommands();
			this.previewScreen.removeAllItems();
			MainCanvas.getInstance().setScreen(this.listView);
			MainCanvas.getInstance().setScreen(this.imageList);
		} else if (command == this.doneCommand || command == CommandScreen.selectCommand) {
			// Done passes the previewed bytes to the listener and leaves the preview screen as it
			// is.
			this.started = false;
			if (this.listener == null) {
				return;
			}

			this.listener.onFileLoaded(this.imageData, false, null);
		}

	}

	/**
	 * Records the chosen name, then opens, size-checks, reads and decodes on a separate thread;
	 * index must be valid for imagePaths.
	 */
	private void loadImageAt(final int index) {
		loadPhotosDirectory();
		if (photosDir == null) {
			return;
		}

		this.selectedPath = (String) imagePaths.elementAt(index);

		try {
			(new Thread() {

				public final void run() {
					int fileSize;
					try {
						if (PhotoGalleryScreen.getPhotosDir() != null) {
							// The URL is the folder, one slash, then the name; for a folder
							// already ending in / the slash is not doubled.
							FileConnection connection = (FileConnection) Connector.open(PhotoGalleryScreen.getPhotosDir() + (PhotoGalleryScreen.getPhotosDir().endsWith("/") ? "" : "/") + PhotoGalleryScreen.getSelectedPath(PhotoGalleryScreen.this), Connector.READ);
							if (!connection.exists()) {
								LoadingScreen notFoundScreen = new LoadingScreen(null, "File not found. Please place the image in the gallery", 2);
								MainCanvas.getInstance().setScreen(notFoundScreen);
								return;
							}

							// fileSize returns a long cast to int, which holds since only files
							// under 80000 bytes are read.
							fileSize = (int) connection.fileSize();
							// Files of 80000 bytes or more are refused: the list is shown again
							// with the size dialog on top.
							if (fileSize < 80000) {
								PhotoGalleryScreen.getPreviewScreen(PhotoGalleryScreen.this).addItem(new TextItem("Please wait.....", -16777216, false));
								CommandScreen.fillStripedRect(-536870913, 0, 0, CommandScreen.screenWidth, 160);
								MainCanvas.getInstance().setScreen(PhotoGalleryScreen.getPreviewScreen(PhotoGalleryScreen.this));
								// The file is read into a buffer exactly fileSize long, and those
								// same bytes feed both the decoder and the listener.
								InputStream in = connection.openDataInputStream();
								PhotoGalleryScreen.setImageData(PhotoGalleryScreen.this, new byte[fileSize]);
								in.read(PhotoGalleryScreen.getImageData(PhotoGalleryScreen.this), 0, fileSize);
								in.close();
								connection.close();
								PhotoGalleryScreen.setImage(PhotoGalleryScreen.this, Image.createImage(PhotoGalleryScreen.getImageData(PhotoGalleryScreen.this), 0, fileSize));
								// Scaled to a fifth of the screen each way, e.g. 48 by 64 on a 240
								// by 320 screen; only this copy is displayed.
								PhotoGalleryScreen.setImage(PhotoGalleryScreen.this, ImageScaler.scale(PhotoGalleryScreen.getImage(PhotoGalleryScreen.this), CommandScreen.screenWidth / 5, CommandScreen.screenHeight / 5));
								PhotoGalleryScreen.getPreviewScreen(PhotoGalleryScreen.this).removeAllItems();
								PhotoGalleryScreen.getPreviewScreen(PhotoGalleryScreen.this).addCommand(PhotoGalleryScreen.getDoneCommand(PhotoGalleryScreen.this));
								PhotoGalleryScreen.getPreviewScreen(PhotoGalleryScreen.this).addCommand(PhotoGalleryScreen.getCancelCommand(PhotoGalleryScreen.this));
								PhotoGalleryScreen.getPreviewScreen(PhotoGalleryScreen.this).commandListener = PhotoGalleryScreen.getInstance(PhotoGalleryScreen.this);
								PhotoGalleryScreen.getPreviewScreen(PhotoGalleryScreen.this).addItem(new ResultItem(PhotoGalleryScreen.getImage(PhotoGalleryScreen.this), false, PhotoGalleryScreen.getSelectedPath(PhotoGalleryScreen.this), ResultItem.IMAGE, true, null));
								MainCanvas.getInstance().setScreen(PhotoGalleryScreen.getPreviewScreen(PhotoGalleryScreen.this));
							} else {
								MainCanvas.getInstance().setScreen(PhotoGalleryScreen.getListView(PhotoGalleryScreen.this));
								MainCanvas.getInstance().setScreen(PhotoGalleryScreen.getImageList(PhotoGalleryScreen.this));
								LoadingScreen tooLargeScreen = new LoadingScreen(null, PhotoGalleryScreen.getSizeTooLargeMessage(PhotoGalleryScreen.this), 2);
								MainCanvas.getInstance().setScreen(tooLargeScreen);
							}
						}
					} catch (SecurityException e) {
						// Access denied while reading clears started so a later initialize
						// reloads, then shows the alert and the list.
						PhotoGalleryScreen.setStarted(PhotoGalleryScreen.this, false);
						PhotoGalleryScreen.getAlertMessage(PhotoGalleryScreen.this).layoutText(PhotoGalleryScreen.getAccessDeniedMessage(PhotoGalleryScreen.this));
						MainCanvas.getInstance().setScreen(PhotoGalleryScreen.getAlertMessage(PhotoGalleryScreen.this));
						MainCanvas.getInstance().setScreen(PhotoGalleryScreen.getImageList(PhotoGalleryScreen.this));
					} catch (Exception e) {
						// Any other failure, including bytes that Image.createImage cannot decode,
						// asks for a different file.
						PhotoGalleryScreen.getAlertMessage(PhotoGalleryScreen.this).layoutText(PhotoGalleryScreen.getSelectDifferentMessage(PhotoGalleryScreen.this));
						MainCanvas.getInstance().setScreen(PhotoGalleryScreen.getAlertMessage(PhotoGalleryScreen.this));
					}

				}
			}).start();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Returns the value it stored, so it can be used inside an expression.
	 */
	public static String setPhotosDir(String value) {
		return photosDir = value;
	}

	public static String getPhotosDir() {
		return photosDir;
	}

	/**
	 * Static pass-throughs to one instance's private fields, used by the anonymous threads above;
	 * each setter returns the stored value.
	 */
	public static IndiCommand getOkCommand(PhotoGalleryScreen screen) {
		return screen.okCommand;
	}

	public static PhotoGalleryScreen getInstance(PhotoGalleryScreen screen) {
		return screen.instance;
	}

	public static IndiCommand getBackCommand(PhotoGalleryScreen screen) {
		return screen.backCommand;
	}

	public static ItemList getImageList(PhotoGalleryScreen screen) {
		return screen.imageList;
	}

	public static String getPleaseWaitMessage(PhotoGalleryScreen screen) {
		return screen.pleaseWaitMessage;
	}

	public static ScrollList getListView(PhotoGalleryScreen screen) {
		return screen.listView;
	}

	public static Enumeration setFileEnumeration(PhotoGalleryScreen screen, Enumeration value) {
		return screen.fileEnumeration = value;
	}

	public static Enumeration getFileEnumeration(PhotoGalleryScreen screen) {
		return screen.fileEnumeration;
	}

	public static String setFileName(PhotoGalleryScreen screen, String value) {
		return screen.fileName = value;
	}

	public static String getFileName(PhotoGalleryScreen screen) {
		return screen.fileName;
	}

	public static FrameEntry setImageItem(PhotoGalleryScreen screen, FrameEntry value) {
		return screen.imageItem = value;
	}

	public static Image getCameraIcon(PhotoGalleryScreen screen) {
		return screen.cameraIcon;
	}

	public static FrameEntry getImageItem(PhotoGalleryScreen screen) {
		return screen.imageItem;
	}

	public static String getFileNotFoundMessage(PhotoGalleryScreen screen) {
		return screen.fileNotFoundMessage;
	}

	public static LoadingScreen getAlertMessage(PhotoGalleryScreen screen) {
		return screen.alertMessage;
	}

	public static boolean setStarted(PhotoGalleryScreen screen, boolean value) {
		return screen.started = value;
	}

	public static String getAccessDeniedMessage(PhotoGalleryScreen screen) {
		return screen.accessDeniedMessage;
	}

	public static FormScreen getListener(PhotoGalleryScreen screen) {
		return screen.listener;
	}

	public static String getSelectedPath(PhotoGalleryScreen screen) {
		return screen.selectedPath;
	}

	public static ScrollList getPreviewScreen(PhotoGalleryScreen screen) {
		return screen.previewScreen;
	}

	public static byte[] setImageData(PhotoGalleryScreen screen, byte[] value) {
		return screen.imageData = value;
	}

	public static byte[] getImageData(PhotoGalleryScreen screen) {
		return screen.imageData;
	}

	public static Image setImage(PhotoGalleryScreen screen, Image value) {
		return screen.image = value;
	}

	public static Image getImage(PhotoGalleryScreen screen) {
		return screen.image;
	}

	public static IndiCommand getDoneCommand(PhotoGalleryScreen screen) {
		return screen.doneCommand;
	}

	public static IndiCommand getCancelCommand(PhotoGalleryScreen screen) {
		return screen.cancelCommand;
	}

	public static String getSizeTooLargeMessage(PhotoGalleryScreen screen) {
		return screen.sizeTooLargeMessage;
	}

	public static String getSelectDifferentMessage(PhotoGalleryScreen screen) {
		return screen.selectDifferentMessage;
	}
}
