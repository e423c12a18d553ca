/*
 * Shows a folder tree as a full-screen grid of buttons over a 16:9 background, and lets the user
 * browse subfolders and open media files with the mouse, the wheel and the keys. Each page load
 * goes through MonSwingWorker. Its constructor resets the page state and shows the glass panel.
 * doInBackground reads the folder's DuneFolder settings, lists the subfolders and builds butWalls.
 * done() installs the background, then calls calcul() and refreshButton(true) to place the visible
 * buttons. calcul() turns the frame size into the background box and the content box, and
 * getConvertPath() resolves the paths found in folder settings against currentFolder. Entering a
 * folder pushes the current folder and position onto two parallel lists, which backInterface()
 * pops to return.
 */
package fr.sd.prog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.ResourceBundle;
import java.util.concurrent.ExecutionException;
import java.util.regex.Matcher;

import javax.imageio.ImageIO;
import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLayeredPane;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.Timer;

public class InterfaceYadis {
	
	
	/**
	 * Caption that makes a media item open directly with the desktop handler; any other caption on
	 * an existing target loads that target as a new page.
	 */
	protected static final String PLAY = "Play";

	/**
	 * Media action under which a subfolder's media URL starting with '../' is browsed as a page;
	 * any other action opens the resolved file.
	 */
	protected static final String BROWSE = "browse";

	/**
	 * Loads one page: the constructor records the target folder and cursor index, the background
	 * step fills the shared page fields, and done() lays them out on the event thread. Each
	 * navigation creates a new instance.
	 */
	class MonSwingWorker extends SwingWorker<BufferedImage, Void> {
	
	    /**
	     * Set in doInBackground and read again through get() in done(); stays null when the folder
	     * names no background.
	     */
	    private BufferedImage imageBG;
	    
	    /**
	     * pos is the index to focus once the page is shown: 0 for a new page, or the remembered
	     * index when going back. start_grid_pos_row is reset so that refreshButton(true)
	     * recomputes the visible window from pos alone.
	     */
	    public MonSwingWorker(File currentF, int pos) {
	    	position = pos;
	    	currentFolder = currentF;
	    	itemCaption = "";
			start_grid_pos_row = 0;
			// The worker only runs when arrow_left_right is false; it first disables the named
			// components and raises the glass panel, so clicks, wheel and keys are blocked until
			// done().
			if (!arrow_left_right) {
				disableAllComponents(lp);
				panelGlass.setVisible(true);
				// l'icon ne s'affiche pas si l'opération est assez rapide
				progressBar.setVisible(false);
				// Single-shot timer whose isDone() check runs when it fires, 600 ms after the
				// start, not at creation.
				Timer timer = new Timer(600, new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						if (!isDone()) {
							progressBar.setVisible(true);
						}
					}
				});
				timer.setRepeats(false);
				timer.start();
	    		// loading is set before execute() so that a button's finally block can tell that a
	    		// new load is still running and keep the glass panel up.
	    		loading = this;
	    		execute();
	    	}
	    }
	    
	    @Override
	    public BufferedImage doInBackground() {
	    	
	    	// col, row and content_box are written to the outer fields here and used by calcul()
	    	// and refreshButton() after done().
	    	DuneFolder duneFolder = new DuneFolder(currentFolder.getPath());
			String background = duneFolder.getBackgroundPath();
			col = duneFolder.getNumCols();
			row = duneFolder.getNumRows();
			content_box = duneFolder.getContentBox();
			String paint_icon_selection_box = duneFolder.getPaintIconSelectionBox();
			// An empty per-folder selection-box setting falls back to the value read from the
			// interface root in init().
			if (paint_icon_selection_box.isEmpty()) paint_icon_selection_box = AllChildrenPaintIconSelectionBox;
			String[] item_caption = duneFolder.getItemCaption();
			String[] item_media_url = duneFolder.getItemMediaUrl();
			String[] item_icon_path = duneFolder.getItemIconPath();
			String[] item_icon_sel_path = duneFolder.getItemIconSelPath();
			float[] item_icon_scale_factor = duneFolder.getItemIconScaleFactor();
			float[] item_icon_sel_scale_factor = duneFolder.getItemIconSelScaleFactor();
			String[] system_files = duneFolder.getSystemFiles();
			
			// listFiles() returns null when the folder cannot be read; the page then holds only
			// its media items.
			File[] files = currentFolder.listFiles();
			// liste des sous-répertoires, hors fichiers système
			dirs = new ArrayList<FileInfo>();
			if (files != null) {
				for (File file : files) {
					// Subfolders whose names appear in the folder's system files list are not
					// shown as items.
					if (file.isDirectory() && !Arrays.asList(system_files).contains(file.getName())) {
						dirs.add(new FileInfo(file.getName(), currentFolder.getPath(), file.getAbsolutePath()));
					}
				}
			}
			
			// position_max n'est pas le nombre d'items mais vaut nombre_d'items-1
			position_max = -1;
			// Subfolders take indices 0..dirs.size()-1 and media items follow them; for example, 3
			// subfolders and 2 media URLs give position_max 4, and an empty page gives -1.
			if (dirs != null) position_max = dirs.size() - 1;
			if (item_media_url != null) position_max = position_max + item_media_url.length;
	        
			imageBG = null;
			// With an empty background setting imageBG stays null, and done() leaves the
			// background already painted in place.
			if (!background.isEmpty()) {
				File bgFile;
				try {
					// Type 2 resolves the background against currentFolder; the finally restores
					// the cursor even if resolution throws.
					frameInterface.setCursor(MainJFrame.busyCursor);
					bgFile = getConvertPath(background, 2);
				} finally {
					frameInterface.setCursor(MainJFrame.defaultCursor);
				}
	            // A named background that does not exist falls back to the bundled
	            // background_silver.png resource.
	            if (bgFile != null && bgFile.exists()) {
		            try {
		                imageBG = ImageIO.read(bgFile);
		            } catch (IOException e) {
		                e.printStackTrace();
		            }
	            } else {
	            	try {
		                imageBG = ImageIO.read(getClass().getResource("background_silver.png"));
		            } catch (IOException e) {
		                e.printStackTrace();
		            }
	            }
			}

			// il n'y a pas forcément de répertoires sur la page courante,
			// il arrive parfois que seules des vidéos soient placées sur une page
			if (dirs != null || item_media_url != null) {
				// pour panelContent
				int pos_row = 0;
				int pos_col = 0; // au départ pos_col doit valoir 0 car l'item0 est à positionner sur butWalls[0][0]
				
				int item_count = 0;

				// last valid position index
				gridMaxi = row * col - 1;

				// Declared outside the loop: it stays null for every subfolder button, since
				// subfolders come first, and holds the media URL for each media item.
				String buttonMediaUrl = null;
				// butWalls pour le nombre d'éléments de la page
				butWalls = new MyJButtonInterface[(int) Math.ceil((double) (position_max + 1) / col)][col];
		
				// Items are placed row by row: pos_col advances and wraps to 0 after col-1, moving
				// pos_row down, so item i lands at row i/col, column i%col.
				for (int i = 0; i <= position_max; i++) {
					final int curRow = pos_row; // can be referenced within inner classes
					final int curCol = pos_col; // can be referenced within inner classes
					butWalls[pos_row][pos_col] = new MyJButtonInterface();
					// A right or middle click on any button goes back one page through backClic.
					butWalls[pos_row][pos_col].addMouseListener(backClic);
					File fileIcon = null;
					File fileIconSel = null;
					itemCaption = "";
					// dirs or item_media_url
					if (dirs != null && i < dirs.size()) {
						// récup des infos du sous-répertoire
						DuneFolder duneFolderSub = new DuneFolder(currentFolder + File.separator + dirs.get(i).getName());
						String icon_path = duneFolderSub.getIconPath();
						String icon_sel_path = duneFolderSub.getIconSelPath();
						// Icon paths are kept relative to currentFolder, starting with the
						// subfolder name.
						if (! icon_path.isEmpty()) butWalls[pos_row][pos_col].setIconPath(File.separator + dirs.get(i).getName() + File.separator + icon_path);
						// With 20 or more subfolders no icon File is built here, so no image is
						// decoded during the load and only the relative paths reach the button.
						if (dirs.size() < 20) {
							if (! icon_path.isEmpty()) fileIcon = new File(currentFolder + File.separator + dirs.get(i).getName() + File.separator + icon_path);
							if (! icon_sel_path.isEmpty()) fileIconSel = new File(currentFolder + File.separator + dirs.get(i).getName() + File.separator + icon_sel_path);
						}
						if (! icon_sel_path.isEmpty()) butWalls[pos_row][pos_col].setIconSelectPath(File.separator + dirs.get(i).getName() + File.separator + icon_sel_path);
						butWalls[pos_row][pos_col].setIconScaleFactor(duneFolderSub.getIconScaleFactor());
						butWalls[pos_row][pos_col].setIconSelScaleFactor(duneFolderSub.getIconSelScaleFactor());
						butWalls[pos_row][pos_col].setPaintIconSelectionBox(paint_icon_selection_box);
					} else if (item_media_url != null) {
						// item_count indexes the per-item arrays of the folder settings and
						// advances only for media items, so the first media item reads index 0
						// whatever the number of subfolders.
						butWalls[pos_row][pos_col].setIconScaleFactor(item_icon_scale_factor[item_count]);
						butWalls[pos_row][pos_col].setIconSelScaleFactor(item_icon_sel_scale_factor[item_count]);
						butWalls[pos_row][pos_col].setPaintIconSelectionBox(paint_icon_selection_box);
						itemCaption = item_caption[item_count];
						buttonMediaUrl = item_media_url[item_count];
						butWalls[pos_row][pos_col].setIconPath(item_icon_path[item_count]);
						butWalls[pos_row][pos_col].setIconSelectPath(item_icon_sel_path[item_count]);
						item_count++;
					}
					// Per-button copies captured by the action listener, since buttonMediaUrl and
					// itemCaption change on each iteration.
					final String fileMediaUrl = buttonMediaUrl;
					final String fileCaption = itemCaption;
					// Images are converted here, off the event thread, and only for files that
					// exist.
					if (fileIcon != null && fileIcon.exists()) {
						BufferedImage img = ImageUtil.convertFileIcon(fileIcon);
	                    if (img != null) butWalls[pos_row][pos_col].setImageIcon(img);
					}
					if (fileIconSel != null && fileIconSel.exists()) {
						BufferedImage img = ImageUtil.convertFileIcon(fileIconSel);
	                    if (img != null) butWalls[pos_row][pos_col].setIconSelect(img);
					}
					// Activating a button either opens a subfolder as a page or handles its media
					// URL, and opens a media item or loads it as a page. The whole handler is
					// skipped while the glass panel is up.
					butWalls[pos_row][pos_col].addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							if (! panelGlass.isVisible()) {
								try {
									frameInterface.setCursor(MainJFrame.busyCursor);
									panelGlass.setVisible(true);
									System.out.println("** butWalls valid **");
									arrow_left_right = false;
									// The index comes from the button's grid coordinates: row 1,
									// column 2 with col 4 gives position 6.
									position = trouvePosition(curRow, curCol);
									if (dirs != null && position < dirs.size()) {
										DuneFolder duneFolder = new DuneFolder(dirs.get(position).getPath());
										String mediaUrl = duneFolder.getMediaUrl();
										// A subfolder's media URL is resolved with type 1, so one
										// leading '../' means the current folder rather than its
										// parent.
										if (! mediaUrl.isEmpty()) {
											String mediaAction = duneFolder.getMediaAction();
											File file = getConvertPath(mediaUrl, 1);
											// Any action other than 'browse' opens the resolved
											// file with the desktop's default handler.
											if (! mediaAction.equals(BROWSE)) {
												if (file != null && file.exists()) playFile(file);
											} else if (mediaUrl.startsWith("../")) {
												System.out.println("** mediaUrl startsWith ..");
												// currentFolder is switched to the subfolder and
												// restored if the target does not exist; when the
												// target exists, the new worker sets currentFolder
												// to it.
												File currentFolderTemp = currentFolder;
												currentFolder = new File(dirs.get(position).getPath());
												if (file != null && file.exists()) {
													System.out.println("** mediaUrl file.exists()");
													// The folder pushed is the one shown before the
													// switch, so Escape returns to it.
													parentFolderArray.add(currentFolderTemp.getPath());
													position_mem.add(trouvePosition(curRow, curCol));
													// pour provoquer la création d'un nouveau tableau de boutons pour le dossier courant
													new MonSwingWorker(file, 0);
												} else {
													System.out.println("** mediaUrl !file.exists()");
													// erreur mediaUrl : retour currentFolder vers .. originel
													currentFolder = currentFolderTemp;
												}
											} else {
												if (file != null && file.exists()) playFile(file);
											}
										} else {
											// With no media URL the subfolder itself becomes the
											// next page, focused on index 0.
											File file = new File(dirs.get(position).getPath());
											if (file != null && file.exists()) {
												parentFolderArray.add(currentFolder.getPath());
												position_mem.add(position);
												// pour provoquer la création d'un nouveau tableau de boutons pour le dossier courant
												new MonSwingWorker(file, 0);
											}
										}
									} else if (item_media_url != null && position - dirs.size() < item_media_url.length && ! fileMediaUrl.isEmpty()) {
										// Media item URLs are resolved with type 0, so each
										// leading '../' climbs one level above currentFolder.
										File file = getConvertPath(fileMediaUrl, 0);
										if (file != null && file.exists()) {
											// Only a caption equal to PLAY opens the file; any
											// other caption treats the target as a folder to
											// browse.
											if (fileCaption.equals(PLAY)) playFile(file);
											else {
												parentFolderArray.add(currentFolder.getPath());
												position_mem.add(trouvePosition(curRow, curCol));
												new MonSwingWorker(file, 0);
											}
										}
									}
								} finally {
									frameInterface.setCursor(MainJFrame.defaultCursor);
									// A page started loading here keeps the glass panel until done().
									if (loading == null || loading.isDone()) panelGlass.setVisible(false);
								}
							}
						}
						
						// Opens the file with the platform handler; an IOException is printed and
						// the page stays as it is.
						private void playFile(File file) {
							try {
								if (file != null && file.exists()) Desktop.getDesktop().open(file);
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					});
					// Arrow keys move the focus between buttons and keep position in step;
					// refreshButton(false) is queued so the grid scrolls when the new position
					// leaves the visible window.
					butWalls[pos_row][pos_col].addKeyListener(
						new KeyAdapter() {
							public void keyPressed(KeyEvent e) {
								if (! panelGlass.isVisible()) {
									switch(e.getKeyCode()){
										case KeyEvent.VK_LEFT :
											if (curCol > 0) {
												butWalls[curRow][curCol-1].requestFocus();
												position = trouvePosition(curRow, curCol-1);
												SwingUtilities.invokeLater(new Runnable() {
										            public void run() {
														refreshButton(false);
										            }
												});
											} else {
												// At column 0, Left wraps to the last column of the
												// previous row, which is always full.
												if ((curRow-1 >= 0) && (butWalls[curRow-1] !=null)) {
													butWalls[curRow-1][col-1].requestFocus();
													position = trouvePosition(curRow-1, col - 1);
													SwingUtilities.invokeLater(new Runnable() {
											            public void run() {
															refreshButton(false);
											            }
													});
												}
											}
											break;
										case KeyEvent.VK_RIGHT :
											// Right moves within the row unless the current item
											// is the last one or the column is the last; otherwise
											// it wraps to column 0 of the next row, if that row
											// exists.
											if ((curCol < col-1) && (position < position_max)) {
												butWalls[curRow][curCol+1].requestFocus();
												position = trouvePosition(curRow, curCol+1);
												SwingUtilities.invokeLater(new Runnable() {
										            public void run() {
														refreshButton(false);
										            }
												});
											} else {
												if ((curRow + 1 < butWalls.length) && (butWalls[curRow+1] !=null)) {
													butWalls[curRow+1][0].requestFocus();
													position = trouvePosition(curRow+1, 0);
													SwingUtilities.invokeLater(new Runnable() {
											            public void run() {
															refreshButton(false);
											            }
													});
												}
											}
											break;
										case KeyEvent.VK_UP : 
											// Up needs no column check, since every row above the
											// current one is full.
											if (curRow > 0) {
												butWalls[curRow-1][curCol].requestFocus();
												position = trouvePosition(curRow-1, curCol);
												SwingUtilities.invokeLater(new Runnable() {
										            public void run() {
														refreshButton(false);
										            }
												});
											}
											break;
										case KeyEvent.VK_DOWN :
											// Example with col 4 and position_max 9: Down from row
											// 1, column 3 tries index 11, then 10, then 9, and
											// focuses row 2, column 1.
											if (curRow + 1 < butWalls.length) {
												int col_row = curCol;
												position = trouvePosition(curRow + 1, col_row);
												// la dernière ligne peut être incomplète : recule jusqu'au dernier item existant
												while (position > position_max) {
													position = trouvePosition(curRow + 1, --col_row);
												}
												butWalls[curRow + 1][col_row].requestFocus();
												SwingUtilities.invokeLater(new Runnable() {
										            public void run() {
														refreshButton(false);
										            }
												});
											}
											break;
										}
									}
								}
						});
					// Same row-major advance as refreshButton, so the coordinates match
					// trouvePosition.
					if (pos_col == col - 1) {
						pos_row++;
						pos_col = 0;
					} else {
						pos_col++;
					}
				}
				
		    }
	        return imageBG;
	    }
	
	    /**
	     * Runs on the event thread after doInBackground; if the background step failed, the
	     * exception is printed and imageBG keeps whatever that step set.
	     */
	    @Override
	    protected void done() {
	        // permet de récupérer le résultat du traitement en background
		    try {
		        imageBG = get();
		    } catch (InterruptedException | ExecutionException e) {
		        e.printStackTrace();
		    }
		    if (imageBG != null) {
		    	panel_background.setImage(imageBG);
		    }
            // These bounds use the sizes from the previous calcul(); the queued task recomputes
            // them from the new content_box.
            panelContent.setBounds(content_box_x, content_box_y, content_box_w, content_box_h);

            panel_background.setBounds(0, 0, frameWidth, frameHeight);

	    	panelGlass.setBounds(0, 0, frameWidth, frameHeight);

	        // Queued so the old buttons are removed and the grid laid out after the current event;
	        // enabling the components and hiding the glass panel reopen input before
	        // refreshButton(true) places and focuses the buttons.
	        SwingUtilities.invokeLater(new Runnable() {
	            public void run() {
	        		panelContent.removeAll();
	        		enableAllComponents(lp);
		    		panelGlass.setVisible(false);
		    		calcul();
		    		refreshButton(true);
	            }
	        });
	    }
	}

    /**
     * Static so the static disableAllComponents can compare names with it; it is the top layer and
     * covers the whole frame while a page loads.
     */
    private static JPanel panelGlass = new JPanel();

	/**
	 * Static because getConvertPath resolves relative paths against it; set by each MonSwingWorker
	 * constructor and briefly by the button handler.
	 */
	private static File currentFolder; // répertoire en cours
	private static ResourceBundle bundle;
	/**
	 * False while refreshButton rebuilds the grid; the wheel listener ignores events until it is
	 * true again.
	 */
	public static boolean goForShowButton;

	private JFrame frameInterface = new JFrame();	
	private PaintPanel panel_background = new PaintPanel();	
	private JPanel panelContent = new JPanel();
	private JLayeredPane lp = new JLayeredPane();
	private MyJButtonInterface[][] butWalls;
	private int frameWidth;
	private int frameHeight;
	/**
	 * Content area as x, y, width and height in a 1920 by 1080 reference frame, scaled by
	 * calcul().
	 */
	private int[] content_box;
	private int content_box_x;
	private int content_box_y;
	private int content_box_w;
	private int content_box_h;
	/**
	 * The 16:9 background box inside the frame, set by calcul() and used by PaintPanel.
	 */
	private int bg_x;
	private int bg_y;
	private int bg_w;
	private int bg_h;
	/**
	 * Index of the focused item, counted row by row across butWalls.
	 */
	private int position;
	private int position_max;
	/**
	 * position_mem and parentFolderArray are pushed and popped together, one entry per page
	 * entered, so their last entries belong to the same page.
	 */
	private ArrayList<Integer> position_mem = new ArrayList<Integer>();
	private List<FileInfo> dirs;
	private int col;
	private int row;
	private boolean arrow_left_right;
	private ArrayList<String> parentFolderArray = new ArrayList<String>();
	/**
	 * First index of the visible window; gridMaxi holds its last index.
	 */
	private int gridMini;
	// last valid position index
	private int gridMaxi;
	private String itemCaption;
	private String AllChildrenPaintIconSelectionBox;
	/**
	 * Grid row shown at the top of panelContent.
	 */
	private int start_grid_pos_row;
	private String repInterface;
	private static String repData;
	private Timer timerMouseWheel;
	private ProgressCircle progressBar;
	private MonSwingWorker loading; // last page load started
	/**
	 * When true, getConvertPath skips the XmlData lookup for paths starting with 'storage'.
	 */
	private static boolean onDune;
	
	/**
	 * Workspace mode: interface pages and data come from two subfolders of repWorkspace.
	 */
	public InterfaceYadis(String repWorkspace) {
		this.repInterface = repWorkspace + File.separator + "interface";
		this.repData  = repWorkspace + File.separator + "data";
		this.onDune = false;
		init();
	}
	
	/**
	 * repInterface is used as given, repData is empty and onDune is set.
	 */
	public InterfaceYadis(String repInterface, boolean onDune) {
		this.repInterface = repInterface;
		InterfaceYadis.repData = "";
		InterfaceYadis.onDune = true;
		init();
	}
	
	/**
	 * The order matters: panels and listeners are set up before the frame is shown, content_box is
	 * read before calcul() needs it, and the first page load starts last.
	 */
	void init() {
		Language lg = new Language();
		bundle = lg.getBundleStrings();
		// attributs panel_background
		panel_background.setLayout(null);
 		panel_background.setFocusable(true);
		panel_background.setOpaque(false);
		
		// attributs panelContent
		panelContent.setLayout(null);
		panelContent.setOpaque(false);
		
		// Cela permet à l'objet glassPane de recevoir les événements souris
		// (La classe anonyme jouant le rôle de listener des événements est ensuite définie)
		panelGlass.setLayout( new BorderLayout() );
		panelGlass.setName("panelGlass");
		panelGlass.setFocusable(true);
		panelGlass.setOpaque(false);
		// Even with empty bodies, these listeners make the visible glass panel the target of mouse
		// and wheel events, so the buttons and lp beneath it receive none while a page loads.
		panelGlass.addMouseListener(new MouseAdapter() {
            public void mouseReleased(MouseEvent mouseEvent){
            }
        });
		panelGlass.addMouseMotionListener(new MouseAdapter() {
            public void mouseReleased(MouseEvent mouseEvent){
            }
        });
		panelGlass.addMouseWheelListener(new MouseWheelListener() {
			public void mouseWheelMoved(MouseWheelEvent e) {
			}
		});

		// Create and add the component that had indeterminate look
		// barre de progression
	    progressBar = new ProgressCircle();
		progressBar.setIndeterminate(true);
		progressBar.setStringPainted(false);
		panelGlass.add(progressBar, BorderLayout.CENTER);	
		progressBar.setVisible(false);
		
		panelGlass.setVisible(false);
		
	    lp.setOpaque(false);
		// Layer order: background at 0, buttons at 1, glass panel on top at 2; lp has no layout
		// manager, so each panel is placed by setBounds.
		lp.add(panel_background, new Integer(0));
		lp.add(panelContent, new Integer(1));
		lp.add(panelGlass, new Integer(2));
        
		lp.addMouseWheelListener(new MouseWheelListener() {
			public void mouseWheelMoved(MouseWheelEvent e) {
				// Ignored while refreshButton is rebuilding. Example with col 4, row 2 and window
				// 4..11: wheel down sets position 12, and refreshButton moves the window down one
				// row to 8..15.
				if (goForShowButton) {
		            int notches = e.getWheelRotation();
		            if (notches > 0) {
		            	// A single-row grid scrolls one item per notch; larger grids jump to the
		            	// item just past the window, capped at position_max.
		            	if (row == 1) {
		            		if (position < position_max) {
		            			position += 1;
				        		refreshButton(false);
		            		}
		            	} else if (gridMaxi < position_max) {
			            	if (gridMaxi + 1 < position_max) position = gridMaxi + 1; 
			            	else position = position_max; 
		        			refreshButton(false);
		            	}
		
		            } else if (notches < 0) {
		            	if (row == 1) {
		            		if (position > 0) {
		            			position -= 1;
				        		refreshButton(false);
		            		}
		            	} else if (gridMini > 0) {
		            		// Wheel up goes to the item just before the window, floored at 0.
		            		if (gridMini - 1 > 0) position = gridMini - 1;
		            		else position = 0;
			        		refreshButton(false);
		            	}
		            }
				}
			}
		});
		
		// raccourcis clavier
		InputMap im = panel_background.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
		// WHEN_IN_FOCUSED_WINDOW makes Escape and F11 work whichever button has the focus.
		im.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "Escape");
		im.put(KeyStroke.getKeyStroke(KeyEvent.VK_F11, 0), "F11");
		ActionMap am = panel_background.getActionMap();
		am.put("Escape", new ArrowAction("Escape"));
		am.put("F11", new ArrowAction("F11"));

		// A right or middle click anywhere in the frame, not only on buttons, goes back one page.
		lp.addMouseListener(backClic);
		panel_background.addMouseListener(backClic);
		panelContent.addMouseListener(backClic);
		
		frameInterface.setIconImage(Toolkit.getDefaultToolkit().getImage(MainJFrame.FAVICON));
		frameInterface.setTitle("YadisGet 3.95");
		frameInterface.setUndecorated(true);
		frameInterface.setExtendedState(JFrame.MAXIMIZED_BOTH);
		frameInterface.setPreferredSize(new Dimension(800, 450));
		frameInterface.setMinimumSize(new Dimension(320, 180));
		frameInterface.setBackground(Color.BLACK);
		frameInterface.getContentPane().setBackground(Color.BLACK);
		frameInterface.setContentPane(lp);
		frameInterface.setResizable(true);
		frameInterface.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		
		// Listener	
		frameInterface.addComponentListener(new ComponentAdapter() {
			// Skipped while a page loads, because done() runs calcul() and refreshButton(true)
			// itself.
			public void componentResized(ComponentEvent e) {
				if (! panelGlass.isVisible()) {
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							calcul();
				    		refreshButton(true);
				    		lp.repaint();
						}
			    	});
				}
			}
		});
		
		frameInterface.setVisible(true);
		
		DuneFolder duneFolder = new DuneFolder(repInterface);
		// Read once from the interface root: the selection-box fallback for every page and the
		// content box the first calcul() needs.
		AllChildrenPaintIconSelectionBox = duneFolder.getAllChildrenPaintIconSelectionBox();
		content_box = duneFolder.getContentBox();
		
		calcul();
		
		// The first page is the interface root, focused on index 0.
		new MonSwingWorker(new File(repInterface), 0);
	}
	
	/**
	 * Maps grid coordinates to an item index, row times col plus column; for col 4, row 2 and
	 * column 1 give 9.
	 */
	protected Integer trouvePosition(int rowConvert, int colConvert) {
		int pos = rowConvert * col;
		if (rowConvert == 0) pos += colConvert;
		else pos += colConvert;
		return pos;
	}

	/**
	 * Walks index by index in row-major order to find the button; with col 4, position 6 ends at
	 * row 1, column 2. position must lie within butWalls.
	 */
	protected MyJButtonInterface getBut(int position) {
		int r = 0;
		int c = 0;
		for (int i = 0; i <= position - 1; i++) {
			if (c == col-1) {
				r++;
				c = 0;
			} else {
				c++;
			}
		}
		return butWalls[r][c] != null?butWalls[r][c]:null;
	}

	/**
	 * Only components that have a name, other than the glass panel's, are disabled; every
	 * container is still descended into, the glass panel included.
	 */
	public static void disableAllComponents(Container c) {
	    Component[] comps = c.getComponents();
	    for (Component comp : comps) {
	    	if (comp.getName() != null && ! comp.getName().equals(panelGlass.getName())) {
	    		comp.setEnabled(false);
	    	}
	        if (comp instanceof Container) disableAllComponents((Container)comp);
	    }
	}
	
	/**
	 * Enables every component in the tree, named or not.
	 */
	public static void enableAllComponents(Container c) {
	    Component[] comps = c.getComponents();
	    for (Component comp : comps) {
	        comp.setEnabled(true);
	        if (comp instanceof Container) enableAllComponents((Container)comp);
	    }
	}

	/**
	 * Example: a 1280 by 1024 inner frame gives a 1280 by 720 box at y 152; content_box 0, 540,
	 * 1920, 540 then becomes x 0, y 512, width 1280, height 360. A frame wider than 16:9 is
	 * limited by its height and centred horizontally.
	 */
	private void calcul() {
		// Insets are removed so the sizes match the drawable area when F11 makes the frame
		// decorated.
		frameWidth = frameInterface.getWidth() - frameInterface.getInsets().left - frameInterface.getInsets().right;
		frameHeight = frameInterface.getHeight() - frameInterface.getInsets().top - frameInterface.getInsets().bottom;
        bg_w = frameWidth;
        bg_h = frameWidth * 9 / 16;
        if (bg_h > frameHeight) {
        	bg_w = frameHeight * 16 / 9;
        	bg_h = frameHeight;
        }
        bg_x = frameWidth-bg_w == 0?0:(frameWidth-bg_w) / 2;
        bg_y = frameHeight-bg_h == 0?0:(frameHeight-bg_h) / 2;
        // content_box est exprimé pour un fond de 1920 x 1080
        content_box_x = bg_x + content_box[0] * bg_w / 1920;
        content_box_y = bg_y + content_box[1] * bg_h / 1080;
        content_box_w = content_box[2] * bg_w / 1920;
        content_box_h = content_box[3] * bg_h / 1080;

        panelContent.setBounds(content_box_x, content_box_y, content_box_w, content_box_h);

        panel_background.setBounds(0, 0, frameWidth, frameHeight);

    	panelGlass.setBounds(0, 0, frameWidth, frameHeight);
	}		
	
	/**
	 * Places only the row*col buttons of the window that contains position; init forces a rebuild
	 * even when position is already inside the current window. Needs butWalls and at least one
	 * item.
	 */
	private void refreshButton(boolean init) {
		if (butWalls != null && position_max > -1) {
			goForShowButton = false;
			int widthButton = content_box_w / col;
			int heightButton = content_box_h / row;
			int but_pos_x = 0;
			int but_pos_y = 0;
			int pos_row = start_grid_pos_row;
			int pos_col = 0;
			int sizeGrid = row * col;
			gridMini = start_grid_pos_row * col;
			gridMaxi = start_grid_pos_row * col + sizeGrid - 1;
			if (init || position < gridMini || position > gridMaxi) {
				// décale la grille pour que la position soit visible
				if (position > gridMaxi) {
					// Example with col 4, row 2 and the window starting at row 0: position 10
					// exceeds 7, so pos_row moves to 1 and the window covers 4..11.
					while (position > sizeGrid + pos_row * col - 1) {
						pos_row++;
					}
				}
				if (position < gridMini) {
					// Moving up stops at the first row whose start is at most position.
					while (position < pos_row * col) {
						pos_row--;
					}
				}
				// focus follows the index of each placed button, so the button equal to position
				// receives the focus.
				int focus = pos_row * col;
				int focus_row = 0;
				int focus_col = 0;
				panelContent.removeAll();
				panelContent.repaint();
				// Stops early at position_max, so an incomplete last row leaves empty slots in
				// panelContent.
				for (int i = 0; i < sizeGrid && trouvePosition(pos_row, pos_col) <= position_max; i++) {
					if (focus == position) {
						focus_row = pos_row;
						focus_col = pos_col;
					}
					// The first placed row becomes the new top of the window.
					if (i == 0) start_grid_pos_row = pos_row;
					butWalls[pos_row][pos_col].setBounds(but_pos_x, but_pos_y, widthButton, heightButton);
					panelContent.add(butWalls[pos_row][pos_col]);
					if (pos_col == col-1) {
						pos_row++;
						pos_col = 0;
						but_pos_x = 0;
						but_pos_y += heightButton;
					} else {
						but_pos_x += widthButton;
						pos_col++;
					}
					focus++;
				}
				
				// Recomputed from the possibly shifted start row, for the wheel listener.
				gridMini = start_grid_pos_row * col;
				gridMaxi = start_grid_pos_row * col + sizeGrid - 1;
				butWalls[focus_row][focus_col].requestFocus();
	    	
				goForShowButton = true;
			
		    	int delay = 200; //milliseconds
		    	ActionListener taskPerformer = new ActionListener() {
		    	  	public void actionPerformed(ActionEvent evt) {
			        	SwingUtilities.invokeLater(new Runnable() {
				            public void run() {
								panelContent.repaint();
				            }
			        	});
		          	}
		      	};
		      	// A single timer is created on first use and restarted on each rebuild, so quick
		      	// successive rebuilds lead to one repaint 200 ms after the last one.
		      	if (timerMouseWheel == null) {
			      	timerMouseWheel = new Timer(delay, taskPerformer);
			      	timerMouseWheel.setRepeats(false);
			    	timerMouseWheel.start();
		    	} else {
		    		timerMouseWheel.restart();
		    	}
			} else {
				// already created and visible button
				getBut(position).requestFocus();
				SwingUtilities.invokeLater(new Runnable() {
		            public void run() {
						panelContent.repaint();
		            }
				});
			}
		}
	}
    
	/**
	 * Background layer: draws the stored image scaled to the bg box on every paint, so a resize
	 * only needs calcul() and a repaint.
	 */
	private class PaintPanel extends JPanel {
		private static final long serialVersionUID = 1L;
		private BufferedImage image;
		
	    @Override
	    public void paintComponent(Graphics g) {
	        super.paintComponent(g);
	        if (image != null) {
            	BufferedImage imgOk;
                // for acceleration graphics card
            	imgOk = ImageUtil.createCompatibleImage(image);
                imgOk = ImageUtil.createThumbnail(image, bg_w, bg_h);
                g.drawImage(imgOk, bg_x, bg_y, null);
	        }
	    }
	    
	    public void setImage(BufferedImage img) {
			image = img;
		}
	}
	
    /**
     * type 1 is for a subfolder's media URL, 0 for a media item URL and 2 for a background.
     * Example: for '../../foo/bar.mkv' with currentFolder /a/b/c, two occurrences are counted and
     * 'foo/bar.mkv' is kept. Type 1 strips one segment, giving /a/b/foo/bar.mkv; types 0 and 2
     * strip two, giving /a/foo/bar.mkv.
     */
    public static File getConvertPath(String path, int type) {
    	System.out.println("path = "+path);
    	System.out.println("currentFolder.getPath() = "+currentFolder.getPath());
		String fileConvertedPath = currentFolder.getPath();
		if (path.startsWith("../")) {
		    String [] parts = path.split("\\.\\./");
		    // toujours -1 car le premier index concerne la chaines de caractères d'avant la première occurence
			int countOccurence = parts.length - 1;
			// Takes the '../' occurrences as a leading run, each three characters long.
			path = path.substring(countOccurence * 3);
			int target;
			if (type == 1) target = 1; // media
			else target = 0; // item
			while (countOccurence > target) {
				fileConvertedPath = fileConvertedPath.substring(0, fileConvertedPath.lastIndexOf(File.separator));
				countOccurence--;
			}
			fileConvertedPath += File.separator + path;
	    } else if (type < 2) {
	    	// Outside onDune mode, a path starting with 'storage' is looked up by its file name in
	    	// the data folder through XmlData.
	    	if (path.startsWith("storage") && ! onDune) {
	    		// nom du fichier
	      	    String fileName = path.substring(path.lastIndexOf("/")+1, path.length());
	    		// get the videoPath on Xml_data_file
	        	XmlData xmlData = new XmlData(repData, fileName);
	        	fileConvertedPath = xmlData.getPathVideo();

	    	} else if (path.contains("@")) {
	    		path = path.substring(path.indexOf("@")+1);
	    		fileConvertedPath = File.separator + File.separator + path;
	    	// Windows Drive:\Directory\SubDirectory\File.ext
	    	} else {	
	    		// Keeps what follows the first colon; without a colon, indexOf returns -1 and the
	    		// whole path is kept.
	    		path = path.substring(path.indexOf(":")+1);
	        	fileConvertedPath = path;
	    	}
		} else {
			// Backgrounds that do not start with '../' are relative to currentFolder.
			fileConvertedPath += File.separator + path;
		}
		// quoteReplacement is needed because a backslash separator would otherwise be read as an
		// escape in the replacement string.
		fileConvertedPath = fileConvertedPath.contains("/")?fileConvertedPath.replaceAll("/", Matcher.quoteReplacement(File.separator)):fileConvertedPath;
		System.out.println("getConvertPath after = "+fileConvertedPath);
		File file = new File(fileConvertedPath);
	 	// A missing file is only logged; callers test exists() on the returned File.
	 	if (! file.exists()) System.out.println("error_paths.add : "+bundle.getString("str_error_file")+" : "+fileConvertedPath);	
		return file;
	}
    
	// action générique selon la touche précisée à l'initialisation
	private class ArrowAction extends AbstractAction{
		private String cmd;

		public ArrowAction(String cmd){
			this.cmd = cmd;
		}
		/**
		 * Escape goes back one page; F11 toggles between an undecorated maximized frame and a
		 * decorated one.
		 */
		public void actionPerformed(ActionEvent e){
			if (cmd.equalsIgnoreCase("Escape")) {
				backInterface();
			}
			if (cmd.equalsIgnoreCase("F11")) {
				// The frame is disposed first because its decoration can only change while it is
				// not displayable.
				frameInterface.dispose();
				if (frameInterface.isUndecorated()) frameInterface.setUndecorated(false);
				else {
					frameInterface.setUndecorated(true);
					frameInterface.setExtendedState(JFrame.MAXIMIZED_BOTH);
				}
				frameInterface.setVisible(true);
			}
		}
	}
	
	/**
	 * Shared by lp, both panels and every button, so releasing the right or middle button anywhere
	 * acts like Escape.
	 */
	private MouseAdapter backClic = new MouseAdapter() {
		
		public void mouseReleased(MouseEvent mouseEvent) {
        	if (SwingUtilities.isMiddleMouseButton(mouseEvent) || SwingUtilities.isRightMouseButton(mouseEvent)) backInterface();
        }		
	};
	
	/**
	 * Pops the last page entered and reloads its parent folder, with the cursor on the item used
	 * to enter it; with nothing to pop, a confirmation dialog offers to leave the interface.
	 */
	public void backInterface() {
		// A visible glass panel means a load is in progress, so going back is ignored.
		if (panelGlass.isVisible()) return;
		arrow_left_right = false;
		if (parentFolderArray.size() > 0) {
			final int posParentFolder = parentFolderArray.size()-1;
			final int posCursor = position_mem.get(position_mem.size()-1);
			String parent = parentFolderArray.get(posParentFolder);
			parentFolderArray.remove(posParentFolder);
			position_mem.remove(position_mem.size()-1);
			// pour provoquer la création d'un nouveau tableau de boutons pour le dossier parent
			new MonSwingWorker(new File(parent), posCursor);
		} else {
	        // Any answer other than yes, including closing the dialog, keeps the interface open.
	        int result = JOptionPane.showConfirmDialog(frameInterface, bundle.getString("str_quit_interface_confirm"), bundle.getString("str_exit"), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
	        if (result == JOptionPane.YES_OPTION) {
				new MainJFrame(); //on ne sort pas de l'application mais revient au MainJFrame
				frameInterface.dispose();
			}
		}
	}
}
