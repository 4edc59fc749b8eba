/*
 * Builds the main window with a menu bar and a toolbar and sends each menu item and toolbar button
 * to a method of MainCallback. changePanel swaps the visible content and records in
 * dataEntryDisplayed whether that content is the panel named "dataentry". While that holds,
 * acceptDataEntryChange asks for confirmation before each action that leaves the view, and only a
 * Yes lets the action run. The menu bar and toolbar are static, so all instances share them, and
 * each init adds its menus and buttons to those same objects. Closing the window goes to
 * callback.end.
 */
package de.valmevel.wais4.gui;

import de.valmevel.test.interfaces.MainCallback;
import de.valmevel.wais4.data.TestLabel;
import de.valmevel.wais4.gui.normcalculator.NormScales;
import de.valmevel.wais4.icons.IconManager;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;

/**
 * Hauptfenster der Anwendung mit Menüleiste und Toolbar. Die angezeigten Inhalte werden über <code>changePanel</code> ausgetauscht.
 */
public class ApplicationFrame extends JFrame
	{
		private static final long serialVersionUID = 1L;

		/**
		 * In diesem Feld liegt genau eine, feste <code>JMenuBar</code> vor.
		 */
		private static JMenuBar jMenuBar = new JMenuBar();

		/**
		 * Callback Objekt
		 */
		MainCallback callback;

		/**
		 * Die Toolbar wird in diesem Feld abgespeichert
		 */
		private final static JToolBar toolBar = new JToolBar();
		
//		Icons für Toolbar
		private final JButton tools[] = new JButton[5];

//      SubMenu A
		private final String[] LABEL_A = { "Datenverwaltung", "Lokale Datenbank sichern", "Lokale Datenbank einspielen", "Datentransfer", "Einstellungen", "Beenden" };

//      SubMenu B
		private final String[] LABEL_B = { "Protokoll direkt anwählen", "Profildiagramme", "Normtabellen" };

//      SubMenu C
		private final String[] LABEL_C = { "Manual", "Normwertrechner", "Update-Informationen", "Über das Programm ..." };

		/**
		 * Each item at position i gets the label at position i and the listener from slot i of the
		 * matching listener array, so labels, items and listeners must stay in the same order.
		 */
		private final JMenuItem[] menuItemA = new JMenuItem[LABEL_A.length];
		private final JMenuItem[] menuItemB = new JMenuItem[LABEL_B.length];
		private final JMenuItem[] menuItemC = new JMenuItem[LABEL_C.length];
		
		/**
		 * Set only by changePanel; read by acceptDataEntryChange.
		 */
		private boolean dataEntryDisplayed = false;

		/**
		 * <code>true</code>, wenn das MacOS-Programmmenü Über, Einstellungen und Beenden anbietet
		 */
		private boolean macMenu = false;

		/**
		 * Erzeugt das Hauptfenster.
		 * 
		 * @param callback
		 *            Callback für die Aktionen aus Menü und Toolbar
		 */
		public ApplicationFrame (final MainCallback callback)
			{
				// Stored before init because every listener built there calls methods on it.
				this.callback = callback;
				
				/*
				 * Einrichten von MacOS System
				 */
				try
					{
						// macMenu becomes true only after the handler is built; if that throws any
						// Error or Exception, the catch blocks swallow it and macMenu stays false,
						// so init puts settings, end and about into the frame's own menus.
						if (TestLabel.MAC)
							{
								new MacMenuHandler(callback);
								macMenu = true;
							}
					}
				catch (Error e)
					{
					} catch (Exception e)
					{
					}

				try
					{
						// Any exception from init is only printed, so the constructor still
						// returns a frame, which may then lack menus or toolbar.
						this.init();
					}
				catch (final Exception exception)
					{
						exception.printStackTrace();
					}
			}

		/**
		 * Initialisierung von Menü, Toolbar und Listenern des Hauptfensters
		 */
		private void init ()
			{
				this.setTitle(TestLabel.TITLE);
				this.setIconImage(IconManager.getImage("logo.png"));
				// Closing the window does not dispose it. processWindowEvent passes WINDOW_CLOSING
				// to callback.end, which decides whether the application exits; a frame disposed
				// otherwise ends the application through callback.end as well.
				this.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
				this.addWindowListener(new WindowAdapter()
					{
						@Override
						public void windowClosed (WindowEvent e)
							{
								ApplicationFrame.this.callback.end();
							}
					});

//              Anzahl der Menuelemente
				final ActionListener[] actionListenerA = new ActionListener[this.menuItemA.length];
				// Slot i of each array belongs to the menu item or toolbar button at position i.
				final ActionListener[] actionListenerB = new ActionListener[this.menuItemB.length];
				final ActionListener[] actionListenerC = new ActionListener[this.menuItemC.length];
				final ActionListener[] actionListenerTool = new ActionListener[this.tools.length];

/*               ActionListener für Menu Elemente und Toolbar */
				actionListenerA[0] = new ActionListener()
					{
						public void actionPerformed (final ActionEvent event)
							{
								// Actions that replace the current view are guarded by
								// acceptDataEntryChange; backup, restore, transfer, settings, end,
								// help, calculator, update check and about run without asking.
								if (acceptDataEntryChange())	ApplicationFrame.this.callback.personAdministration();
							}
					};

				actionListenerA[1] = new ActionListener()
					{
						public void actionPerformed (final ActionEvent event)
							{
								ApplicationFrame.this.callback.backup();
							}

					};

				actionListenerA[2] = new ActionListener()
					{
						public void actionPerformed (final ActionEvent event)
							{
								ApplicationFrame.this.callback.restore();
							}

					};
					
				actionListenerA[3] = new ActionListener()
				{
					public void actionPerformed (final ActionEvent event)
						{
							ApplicationFrame.this.callback.transfer();
						}

				};

				actionListenerA[4] = new ActionListener()
					{
						public void actionPerformed (final ActionEvent event)
							{
								ApplicationFrame.this.callback.settings();
							}
					};

				actionListenerA[5] = new ActionListener()
					{
						public void actionPerformed (final ActionEvent event)
							{
								// Ends the application through the same callback as closing the
								// window.
								ApplicationFrame.this.callback.end();
							}
					};

				actionListenerB[0] = new ActionListener()
				{
					public void actionPerformed (final ActionEvent event)
						{
							// Passes the fixed value -1L as the argument; toolbar button 1 does
							// the same.
							if (acceptDataEntryChange()) ApplicationFrame.this.callback.displayProtocol(-1L);
						}
				};

				actionListenerB[1] = new ActionListener()
				{
					public void actionPerformed (final ActionEvent event)
						{
							if (acceptDataEntryChange())ApplicationFrame.this.callback.chart();
						}
				};

				actionListenerB[2] = new ActionListener()
					{
						public void actionPerformed (final ActionEvent event)
							{
								// Handled inside the frame: the NormScales panel is shown through
								// changePanel, which sets dataEntryDisplayed to false unless that
								// panel is named "dataentry".
								if (acceptDataEntryChange())	ApplicationFrame.this.changePanel(new NormScales().getPanel());
							}
					};

				actionListenerC[0] = new ActionListener()
				{
					public void actionPerformed (final ActionEvent event)
						{
							ApplicationFrame.this.callback.help();
						}
				};

				actionListenerC[1] = new ActionListener()
				{
					public void actionPerformed (final ActionEvent event)
						{
							ApplicationFrame.this.callback.calculator();
						}
				};
				
				actionListenerC[2] = new ActionListener()
				{
					public void actionPerformed (final ActionEvent event)
						{
							ApplicationFrame.this.callback.checkForUpdates();
						}
				};

				actionListenerC[3] = new ActionListener()
					{
						public void actionPerformed (final ActionEvent event)
							{
								ApplicationFrame.this.callback.about();
							}
					};

				// Toolbar actions in button order: new person, protocol, calculator, chart, help;
				// the order must match the buttons created below.
				actionListenerTool[0] = new ActionListener()
				{
					public void actionPerformed (final ActionEvent event)
						{
							if (acceptDataEntryChange())	ApplicationFrame.this.callback.newPerson();
						}
				};

				actionListenerTool[1] = new ActionListener()
				{
					public void actionPerformed (final ActionEvent event)
						{
							if (acceptDataEntryChange())	ApplicationFrame.this.callback.displayProtocol(-1L);
						}
				};

				actionListenerTool[2] = new ActionListener()
				{
					public void actionPerformed (final ActionEvent event)
						{
							ApplicationFrame.this.callback.calculator();
						}
				};
				
				actionListenerTool[3] = new ActionListener()
				{
					public void actionPerformed (final ActionEvent event)
						{
							if (acceptDataEntryChange())	ApplicationFrame.this.callback.chart();
						}
				};

				actionListenerTool[4] = new ActionListener()
				{
					public void actionPerformed (final ActionEvent event)
						{
							ApplicationFrame.this.callback.help();
						}
				};
				
				// Tooltips give the function of each icon-only button.
				tools[0] = new JButton(IconManager.getImageIcon("new_big.png"));
				tools[0].setToolTipText("Neue Person anlegen");
				tools[1] = new JButton(IconManager.getImageIcon("display_big.png"));
				tools[1].setToolTipText("Protokoll direkt anwählen");
				tools[2] = new JButton(IconManager.getImageIcon("calculator_big.png"));
				tools[2].setToolTipText("Normwertrechner");
				tools[3] = new JButton(IconManager.getImageIcon("profile_big.png"));
				tools[3].setToolTipText("Diagramme");
				tools[4] = new JButton(IconManager.getImageIcon("help_big.png"));
				tools[4].setToolTipText("Manual");
				
//              **************** Festlegung der Menueitems
				for (int i = 0; i < this.menuItemA.length; i++)
					{
						this.menuItemA[i] = new JMenuItem(this.LABEL_A[i]);
						this.menuItemA[i].addActionListener(actionListenerA[i]);
					}

				this.menuItemA[0].setIcon(IconManager.getImageIcon("new_small.png"));
				this.menuItemA[1].setIcon(IconManager.getImageIcon("backup_small.png"));
				this.menuItemA[2].setIcon(IconManager.getImageIcon("restore_small.png"));
				// Item A[3] reuses the restore icon; B[2] and C[3] get no icon.
				this.menuItemA[3].setIcon(IconManager.getImageIcon("restore_small.png"));
				this.menuItemA[4].setIcon(IconManager.getImageIcon("settings_small.png"));
				this.menuItemA[5].setIcon(IconManager.getImageIcon("leave_small.png"));

				for (int i = 0; i < this.menuItemB.length; i++)
					{
						this.menuItemB[i] = new JMenuItem(this.LABEL_B[i]);
						this.menuItemB[i].addActionListener(actionListenerB[i]);
					}

				this.menuItemB[0].setIcon(IconManager.getImageIcon("display_small.png"));
				this.menuItemB[1].setIcon(IconManager.getImageIcon("profile_small.png"));

				for (int i = 0; i < this.menuItemC.length; i++)
					{
						this.menuItemC[i] = new JMenuItem(this.LABEL_C[i]);
						this.menuItemC[i].addActionListener(actionListenerC[i]);
					}

				this.menuItemC[0].setIcon(IconManager.getImageIcon("help_small.png"));
				this.menuItemC[1].setIcon(IconManager.getImageIcon("calculator_small.png"));
				this.menuItemC[2].setIcon(IconManager.getImageIcon("update_small.png"));

				// Both branches attach the same listeners; only on Mac is the client property
				// "JButton.buttonType" also set, to an empty string.
				if (TestLabel.MAC)
					{
						for (int i = 0; i < this.tools.length; i++)
							{
								tools[i].addActionListener(actionListenerTool[i]);
								tools[i].putClientProperty("JButton.buttonType", "");
							}
					}
				else
					{
						for (int i = 0; i < this.tools.length; i++)
							{
								tools[i].addActionListener(actionListenerTool[i]);
							}
					}
				
				// This static toolbar is also the one that changePanel(JPanel) puts at the top of
				// every view.
				toolBar.add(tools[0]);
				toolBar.add(new JToolBar.Separator());
				toolBar.add(tools[1]);
				toolBar.add(tools[2]);
				toolBar.add(tools[3]);
				toolBar.add(new JToolBar.Separator());
				toolBar.add(tools[4]);
				toolBar.add(new JToolBar.Separator());
				toolBar.setOrientation(SwingConstants.HORIZONTAL);
				// Floatable, so the user can drag the toolbar out of the window.
				toolBar.setFloatable(true);
				toolBar.setBorder(BorderFactory.createEtchedBorder());

//              Das Menuespektrum wird angeordnet
				
				final JMenu menuA = new JMenu("Daten");
				menuA.add(this.menuItemA[0]);
				menuA.add(new JSeparator());
				menuA.add(this.menuItemA[1]);
				menuA.add(this.menuItemA[2]);
				menuA.add(this.menuItemA[3]);
				// With the Mac program menu, settings and end (A[4], A[5]) are not added to the menu;
				// the items still exist and keep their listeners.
				if (!macMenu)
					{
						menuA.add(this.menuItemA[4]);
						menuA.add(new JSeparator());
						menuA.add(this.menuItemA[5]);
					}

				final JMenu menuB = new JMenu("Ergebnisse");
				menuB.add(this.menuItemB[0]);
				menuB.add(this.menuItemB[1]);
				// B[2] opens the norm tables handled in the frame itself.
				menuB.add(this.menuItemB[2]);

				final JMenu menuC = new JMenu("Hilfe");
				menuC.add(this.menuItemC[0]);
				menuC.add(new JSeparator());
				menuC.add(this.menuItemC[1]);
				menuC.add(this.menuItemC[2]);
				// With the Mac program menu, the about item C[3] is likewise left out of the menu.
				if (!macMenu)
					{
						menuC.add(new JSeparator());
						menuC.add(this.menuItemC[3]);
					}

				// Menus are added to the shared static bar, which is then set on this frame.
				jMenuBar.add(menuA);
				jMenuBar.add(menuB);
				jMenuBar.add(menuC);
				this.setJMenuBar(jMenuBar);

				// Sizes the frame to the menu bar and default content, since no panel has been
				// shown yet.
				this.pack();
			}

		/**
		 * A null panel name makes equals throw a NullPointerException, which the catch turns into
		 * false; so only a panel named exactly "dataentry" sets the flag, and p itself must be
		 * non-null.
		 */
		public void changePanel (final JPanel p)
			{
				try
					{
						if (p.getName().equals("dataentry")) 
							{
								dataEntryDisplayed = true;
							}
						else
							{
								dataEntryDisplayed = false;
							}
					} catch (final Exception e)
					{
						dataEntryDisplayed = false;
					}

				// A new content pane is built on each call, holding the shared toolbar on top and
				// p in a scroll pane.
				JPanel mainContentPanel = new JPanel();
				mainContentPanel.setLayout(new BorderLayout());				
				mainContentPanel.add(toolBar, BorderLayout.NORTH);
			
				p.setMinimumSize(new Dimension(800, 600));
				JScrollPane scroll = new JScrollPane(p);
				// One scroll step moves 60 pixels.
				scroll.getVerticalScrollBar().setUnitIncrement(60);
				mainContentPanel.add(scroll, BorderLayout.CENTER);
				
				this.setContentPane(mainContentPanel);
				// validate lays out the new content pane, which replaced the old one after the
				// frame was shown.
				this.validate();
			}
		
		/**
		 * Same as changePanel(JPanel), but shows the caller's toolbar instead of the shared one.
		 */
		public void changePanel (final JPanel p, final JToolBar newtoolbar)
			{
				try
					{
						if (p.getName().equals("dataentry")) 
							{
								dataEntryDisplayed = true;
							}
						else
							{
								dataEntryDisplayed = false;
							}
					} catch (final Exception e)
					{
						dataEntryDisplayed = false;
					}

				JPanel mainContentPanel = new JPanel();
				mainContentPanel.setLayout(new BorderLayout());				
				mainContentPanel.add(newtoolbar, BorderLayout.NORTH);
			
				p.setMinimumSize(new Dimension(800, 600));
				JScrollPane scroll = new JScrollPane(p);
				scroll.getVerticalScrollBar().setUnitIncrement(60);
				mainContentPanel.add(scroll, BorderLayout.CENTER);
				
				this.setContentPane(mainContentPanel);
				this.validate();
			}
		
		/**
		 * The cast holds after changePanel, which always sets a JPanel as content pane.
		 */
		public JPanel getPane ()
			{
				return (JPanel) this.getContentPane();
			}

		@Override
		protected void processWindowEvent (final WindowEvent e)
			{
				// The superclass call comes first so that registered window listeners still get
				// the event; with DO_NOTHING_ON_CLOSE it does not dispose the frame.
				super.processWindowEvent(e);
				if (e.getID() == WindowEvent.WINDOW_CLOSING) this.callback.end();
			}

		private boolean acceptDataEntryChange()
			{
				// Outside data entry it returns true without asking; in data entry only Yes
				// returns true, while No or closing the dialog returns false.
				if (this.dataEntryDisplayed)
					{
						final int r = JOptionPane.showConfirmDialog(this.getContentPane(), 
								"Sie befinden sich im Moment in der Dateneingabe.\nDaten, die noch nicht gespeichert wurden, gehen verloren.\nDas Programm speichert Daten stets beim Druck auf 'Auswerten' und 'Protokoll'.\n\nMöchten Sie weitermachen?", "Weiter?",
								JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
						if (r == JOptionPane.YES_OPTION) return true;
						return false;
					}
				return true;
			}
		
		public void setDataTransferEnabled (final boolean active)
		{
			// Only item A[3] changes; it stays in the Daten menu whether or not the Mac program
			// menu is used.
			this.menuItemA[3].setEnabled(active);
		}
	}
