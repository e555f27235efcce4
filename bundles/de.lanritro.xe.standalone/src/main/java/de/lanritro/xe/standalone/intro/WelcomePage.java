/*
 * Builds the intro screen top to bottom in one grid column: a browser with a bundled welcome.html,
 * a row of four image buttons, a second browser with a news page from the web, and a checkbox.
 * Three buttons close the intro and then start the tutorial cheat sheet, the new pipeline wizard
 * or the open pipeline action; the continue button only closes the intro. ButtonMouseListener
 * swaps button images on hover and press. The checkbox writes a preference that
 * WelcomePageDetector reads to decide whether the intro appears.
 */
package de.lanritro.xe.standalone.intro;

import de.lanritro.common.lang.CommonMessages;
import de.lanritro.xe.actions.NewPipelineWizardAction;
import de.lanritro.xe.actions.OpenCheatSheetActionEx;
import de.lanritro.xe.pipeline.actions.OpenPipelineAction;
import de.lanritro.xe.standalone.StandaloneActivator;
import de.lanritro.xe.standalone.img.StandaloneIcon;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.draw2d.ColorConstants;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.contexts.IContextService;
import org.eclipse.ui.part.IntroPart;

/**
 * The intro part which appears when the product is first launched
 */
public class WelcomePage extends IntroPart {
	/**
	 * Preference key; true means the user asked not to see the page again, so WelcomePageDetector
	 * reports no new content.
	 */
	static final String CHECKBOX="de.lanritro.xe.standalone.welcomepage.checkbox";

	private Button tutorialButton;
	private Button continueButton;
	private Button newPipelineButton;
	private Button openPipelineButton;
	/**
	 * Pixel height and width hints for each of the four buttons.
	 */
	private final int DEFAULT_BUTTON_HEIGHT=68;
	private final int DEFAULT_BUTTON_WIDTH=200;


	/**
	 * Adds the button row to the parent; createPartControl calls it between creating the two
	 * browsers, so the row sits between them.
	 */
	private void createButtons(Composite parent) {
		Composite top=new Composite(parent, SWT.NONE);
		// Four columns of equal width, one per button, filled in creation order: tutorial, new
		// pipeline, open pipeline, continue.
		top.setLayout(new GridLayout(4,true));
		GridData data=new GridData(SWT.CENTER,SWT.CENTER,false,false);
		// Four 200-pixel buttons make 800 pixels; the extra 26 leave room for the grid's margins
		// and column gaps, for 826 in all.
		data.widthHint=DEFAULT_BUTTON_WIDTH*4+26;
		top.setLayoutData(data);
		top.setBackground(ColorConstants.white);
		//erster Button (Tutorial: Start Tutorial/dashboard)
		tutorialButton=new Button(top,SWT.PUSH);
		data=new GridData(SWT.CENTER,SWT.FILL,false,false );
		data.heightHint=DEFAULT_BUTTON_HEIGHT;
		data.widthHint=DEFAULT_BUTTON_WIDTH;
		tutorialButton.setLayoutData(data);
		tutorialButton.setBackground(ColorConstants.white);
		tutorialButton.setImage(StandaloneIcon.BUTTON_START.getImage());
		// Key that SWTBot UI tests use to find this button; the other buttons set their own keys
		// the same way.
		tutorialButton.setData("org.eclipse.swtbot.widget.key","de.lanritro.xe.standalone.welcomepage.tutorialButton");


		// The same handler object is added as track and mouse listener, so it sees enter, exit,
		// press and release.
		ButtonMouseListener tutorialButtonMouseEventHandler=new ButtonMouseListener(tutorialButton,StandaloneIcon.BUTTON_START.getImage(),
				StandaloneIcon.BUTTON_START_MOUSEOVER.getImage(),StandaloneIcon.BUTTON_START_CLICK.getImage());
		tutorialButton.addMouseTrackListener(tutorialButtonMouseEventHandler);
		tutorialButton.addMouseListener(tutorialButtonMouseEventHandler);
		
		tutorialButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Each action button closes the intro first and only then runs its action.
				PlatformUI.getWorkbench().getIntroManager().closeIntro(WelcomePage.this);		

				OpenCheatSheetActionEx openTutorial=new OpenCheatSheetActionEx(); 
				openTutorial.run();			    
			}
		});

		//zweiter Button (Pipeline: Create new Pipeline)
		newPipelineButton=new Button(top,SWT.PUSH);
		data=new GridData(SWT.CENTER,SWT.FILL,false,false );
		data.heightHint=DEFAULT_BUTTON_HEIGHT;
		data.widthHint=DEFAULT_BUTTON_WIDTH;
		newPipelineButton.setLayoutData(data);
		newPipelineButton.setBackground(ColorConstants.white);
		newPipelineButton.setImage(StandaloneIcon.BUTTON_NEWPIPELINE.getImage());
		newPipelineButton.setData("org.eclipse.swtbot.widget.key","de.lanritro.xe.standalone.welcomepage.newPipelineButton");

		
		ButtonMouseListener newPipelineButtonMouseEventHandler=new ButtonMouseListener(newPipelineButton,StandaloneIcon.BUTTON_NEWPIPELINE.getImage(),
				StandaloneIcon.BUTTON_NEWPIPELINE_MOUSEOVER.getImage(),StandaloneIcon.BUTTON_NEWPIPELINE_CLICK.getImage());
		newPipelineButton.addMouseTrackListener(newPipelineButtonMouseEventHandler);
		newPipelineButton.addMouseListener(newPipelineButtonMouseEventHandler);
		
		
		newPipelineButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				PlatformUI.getWorkbench().getIntroManager().closeIntro(WelcomePage.this);		
				new NewPipelineWizardAction().run();			    
				
			} 
		});

		//dritter Button (Pipeline: Open Pipeline)
		openPipelineButton=new Button(top,SWT.PUSH);
		data=new GridData(SWT.CENTER,SWT.FILL,false,false );
		data.heightHint=DEFAULT_BUTTON_HEIGHT;
		data.widthHint=DEFAULT_BUTTON_WIDTH;
		openPipelineButton.setLayoutData(data);
		openPipelineButton.setBackground(ColorConstants.white);
		openPipelineButton.setImage(StandaloneIcon.BUTTON_OPENPIPELINE.getImage());
		openPipelineButton.setData("org.eclipse.swtbot.widget.key","de.lanritro.xe.standalone.welcomepage.openPipelineButton");

		ButtonMouseListener openPipelineButtonMouseEventHandler=new ButtonMouseListener(openPipelineButton,StandaloneIcon.BUTTON_OPENPIPELINE.getImage(),
				StandaloneIcon.BUTTON_OPENPIPELINE_MOUSEOVER.getImage(),StandaloneIcon.BUTTON_OPENPIPELINE_CLICK.getImage());
		openPipelineButton.addMouseTrackListener(openPipelineButtonMouseEventHandler);
		openPipelineButton.addMouseListener(openPipelineButtonMouseEventHandler);

		
		openPipelineButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				PlatformUI.getWorkbench().getIntroManager().closeIntro(WelcomePage.this);		
				new OpenPipelineAction().run();
			}
		});

		//vierter Button (Continue)
		continueButton=new Button (top,SWT.PUSH);
		data=new GridData(SWT.CENTER,SWT.FILL,false,false );
		data.heightHint=DEFAULT_BUTTON_HEIGHT;
		data.widthHint=DEFAULT_BUTTON_WIDTH;
		continueButton.setLayoutData(data);
		continueButton.setBackground(ColorConstants.white);
		continueButton.setImage(StandaloneIcon.BUTTON_CONTINUE.getImage());
		continueButton.setData("org.eclipse.swtbot.widget.key","de.lanritro.xe.standalone.welcomepage.continueButton");

		ButtonMouseListener continueButtonMouseEventHandler=new ButtonMouseListener(continueButton,StandaloneIcon.BUTTON_CONTINUE.getImage(),
				StandaloneIcon.BUTTON_CONTINUE_MOUSEOVER.getImage(),StandaloneIcon.BUTTON_CONTINUE_CLICK.getImage());
		continueButton.addMouseTrackListener(continueButtonMouseEventHandler);		
		continueButton.addMouseListener(continueButtonMouseEventHandler); 
		
	    
	    continueButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
			    PlatformUI.getWorkbench().getIntroManager().closeIntro(WelcomePage.this);		
			}
	    });  

		
	}


	@Override
	public void createPartControl(Composite parent) {

		//composite (top) erzeugen, das auf gesamte seite geht
		final Composite top=new Composite(parent, SWT.NONE);
		top.setLayout(new GridLayout());
		GridData data=new GridData(SWT.FILL,SWT.FILL,true,true);
		top.setLayoutData(data);
		top.setBackground(ColorConstants.white);

		//Pfad des STATISCHEN html-contents der welcomepage
		Path path=new Path(System.getProperty("user.dir"));
		// The folder of welcome.html in the welcome bundle; FileLocator extracts it to a file when
		// the bundle is a jar.
		try {
			// If the lookup throws, path stays the working directory. removeLastSegments(1) keeps
			// the folder, e.g. /a/b/welcome.html becomes /a/b, and the browser address below is
			// that folder plus "/welcome.html".
			path=(Path) new Path(FileLocator.toFileURL(Platform.getBundle("de.lanritro.xe.standalone.welcome")
					.getEntry("welcome.html")).getPath()).removeLastSegments(1);
		} catch (IOException e) {
			StandaloneActivator.logException(e);
		}


	//Composite(Browser 1) unter composite(top) erzeugen fuer statische html-seite des contents
	Browser staticWelcomePage=new Browser(top, SWT.NONE);
	data=new GridData(SWT.FILL,SWT.FILL,true,true);
	// Both browsers grab spare space; the minimum heights, 400 for the static page and 128 for the
	// news, keep each from shrinking below that.
	data.minimumHeight=400;
	staticWelcomePage.setLayoutData(data);

	//URL(statischer content) der wp festlegen
	staticWelcomePage.setUrl(path.toString()+"/welcome.html");

	//erstellt buttons
	createButtons(top);

	//Composite(Browser 2) unter composite(top) erzeugen fuer dynamische html-seite des contents
	Browser dynamicContent=new Browser(top, SWT.NONE);
	data=new GridData(SWT.FILL,SWT.FILL,true,true);
	data.minimumHeight=128;
	dynamicContent.setLayoutData(data);

	//URL(dynamischer content) der wp festlegen
	try {
		// getContent opens a connection while the part is created; a host that cannot be reached
		// throws instead, which the catch logs, leaving the news browser blank.
		URL url=new URL("http://www.vendor.example/news.html");
		
		// Wenn URL nicht freigegeben ist wird null zurückgegeben
		// Dadurch kann geprüft werden, ob es eine Verbindung gibt oder nicht
		Object content=url.getContent();
		if (content!=null){
		dynamicContent.setUrl(url.toString());
		// Asks the browser to reload the address just set.
		dynamicContent.refresh();
	}
		// The fetched content is only a check; its stream is closed again.
		if (content instanceof InputStream)
			((InputStream)content).close();
	} catch (Exception e) {
		StandaloneActivator.logException(e);
	}
    
    
    
	// The same store WelcomePageDetector reads.
	IPreferenceStore store=StandaloneActivator.getDefault().getPreferenceStore();
	        //checkbox(keine wp beim start des programms)
			final Button checkbox=new Button (top,SWT.CHECK);
			checkbox.setBackground(ColorConstants.white);
			checkbox.setText(CommonMessages.WelcomePage_dontShowThisPageInTheFuture);
			// The box starts in the saved state, and each toggle is written to the store at once,
			// so the choice holds for the next start.
			checkbox.setSelection(store.getBoolean(CHECKBOX));
			checkbox.addSelectionListener(new SelectionAdapter(){
				@Override
				public void widgetSelected(SelectionEvent e) {
					store.setValue(CHECKBOX,checkbox.getSelection());
				}
			});
			
		IContextService contextService= getIntroSite().getService(IContextService.class);
		// Activates this context id for the intro site, so commands and key bindings declared for
		// it apply while the page is shown.
		contextService.activateContext("de.lanritro.xe.standalone.welcomepage");
		
		// Looks for an open cheat sheet view in the active page; only the first match is hidden,
		// then the loop ends.
		IViewReference[]views=getIntroSite().getWorkbenchWindow().getActivePage().getViewReferences();
		for(IViewReference view:views)
		   if(view.getId().equals("org.eclipse.ui.cheatsheets.views.CheatSheetView")){
			   // hidden once the welcome page is created; hidden during its creation, the page stays empty
			   Display.getCurrent().asyncExec(new Runnable() {
				   public void run() {
					   view.getPage().hideView(view);
				   }
			   });
			   break;
		   }	
		views.toString();
	}



	@Override
	public void setFocus() {
	}
	
	@Override
	public void standbyStateChanged(boolean standby) {
	}

	/**
	 * One object per button, registered as both mouse and mouse-track listener. Pressing shows the
	 * click image, releasing or leaving shows the normal one, entering shows the mouse-over one.
	 * After a click the pointer is still over the button, but the normal image stays until it
	 * leaves and enters again.
	 */
	class ButtonMouseListener extends MouseAdapter implements MouseTrackListener{
		 private final Button button;
		 private final Image normalImage;
		 private final Image mouseOverImage;
		 private final Image clickImage;
		 
		 /**
		  * The images come from StandaloneIcon and are only held here, never disposed.
		  */
		 ButtonMouseListener(Button button,Image normalImage,Image mouseOverImage,Image clickImage) {
				this.button=button;
				this.normalImage=normalImage;
				this.mouseOverImage=mouseOverImage;
				this.clickImage=clickImage;
			}

		@Override
		public void mouseDown(MouseEvent e) {
			button.setImage(clickImage);
		}

		@Override
		public void mouseUp(MouseEvent e) {
			button.setImage(normalImage);
		}

		@Override
		public void mouseEnter(MouseEvent e) {
			button.setImage(mouseOverImage);
		}

		@Override
		public void mouseExit(MouseEvent e) {
			button.setImage(normalImage);
		}

		@Override
		public void mouseHover(MouseEvent e) {
		}
	}
}
