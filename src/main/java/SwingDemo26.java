/*
 * Builds a fixed-layout Swing window that lists rows of the PostgreSQL table utenti and edits them
 * through three text fields and a set of buttons. The constructor creates every component and
 * wires each listener as a closure over the shared table, the fields and the connection settings.
 * aggtab is the single routine that reads the database back into the table model. The add, edit
 * and delete buttons each open their own JDBC connection, run one parameterized statement and
 * close it, and the add and refresh buttons then call aggtab to rebuild the view.
 */
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

public class SwingDemo26{
	
	/**
	 * Everything is built and shown here, so the window appears as soon as an instance is created,
	 * which main does on the event dispatch thread.
	 */
	SwingDemo26(){
		
		JFrame jfrm = new JFrame("Una semplice swing application");
		jfrm.setSize(800, 800);
		jfrm.setLocation(100, 100);
		jfrm.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		// With no layout manager, the setSize and setLocation calls below are the only thing
		// placing components; without them a component has zero size and does not show.
		jfrm.setLayout(null);
		jfrm.getContentPane().setBackground(Color.BLUE);
		// These connection values are captured by the button listeners; aggtab declares its own
		// copy.
		String url= "jdbc:postgresql://localhost:5432/pippo";
		String user= "postgres";
		String password= "<DB_PASSWORD>";
		
		// tabella
		Object[][] data= {{"0", "0", "0", "0"}};
		String colname[]= {"Id", "Nome", "Cognome", "Email"};
		// The single placeholder row only lasts until aggtab runs on the next line, because aggtab
		// first sets the row count to zero.
		DefaultTableModel model= new DefaultTableModel(data, colname);
		JTable table= new JTable(model);
		aggtab(table);
		
		//pannelli di testo
		JTextField searchfield= new JTextField(20);
		searchfield.setSize(200,30);
		searchfield.setLocation(50,460);
        
		JTextField namefield= new JTextField(20);
		namefield.setSize(200,30);   
		namefield.setLocation(0,60); 
        
		JTextField surnamefield= new JTextField(20);
		surnamefield.setSize(200,30);
		surnamefield.setLocation(0,110);
        
		JTextField emailfield= new JTextField(20);
		emailfield.setSize(200,30);
		emailfield.setLocation(0,160);
        
		JPanel jp= new JPanel();
		jp.setSize(400,200);
		jp.setLocation(50,500);   
		jp.setBackground(Color.YELLOW);
        
		JLabel label= new JLabel("Questo è un pannello!");
		label.setSize(200,30);
		label.setLocation(0,10); 
		// The panel also has a null layout, so the label and fields use coordinates relative to
		// the panel, for example namefield at y=60 inside a panel placed at y=500.
		jp.setLayout(null);
		jp.add(label);
		jp.add(namefield);	
		jp.add(surnamefield);
		jp.add(emailfield);
        
		table.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // rowAtPoint converts the click position to a model row index, which then picks
                // the values copied into the fields.
                int row = table.rowAtPoint(e.getPoint()); 
                namefield.setText(table.getValueAt(row, 1).toString());
                surnamefield.setText(table.getValueAt(row, 2).toString());
                emailfield.setText(table.getValueAt(row, 3).toString());
            }
        });
		// The table is placed through the scroll pane, which also shows the column headers; only
		// the scroll pane is added to the frame.
		JScrollPane scrollPane= new JScrollPane(table);
		scrollPane.setSize(400,400);    
		scrollPane.setLocation(50,50); 
        
        
		JButton cleanfields= new JButton("Pulisci Maschera");
		cleanfields.setSize(200,30);
		cleanfields.setLocation(500,50);
		cleanfields.addActionListener(new ActionListener(){
      		public void actionPerformed(ActionEvent ae){
      			namefield.setText("");
      			surnamefield.setText("");
      			emailfield.setText("");
			}
		});
        
		JButton deleteallt=new JButton("Cancella tutto");
		deleteallt.setSize(200,30);
		deleteallt.setLocation(500,170);
		// Only the on-screen model and fields are cleared; no SQL is run, so the rows reappear on
		// the next reload.
		deleteallt.addActionListener(new ActionListener(){
      		public void actionPerformed(ActionEvent ae){
				((DefaultTableModel)table.getModel()).setRowCount(0);
				namefield.setText("");
      			surnamefield.setText("");
      			emailfield.setText("");
			}
		});
		JButton refresh=new JButton("Ricarica Tabella");
		refresh.setSize(200,30);
		refresh.setLocation(500,210);
		// Reload clears the fields and then rebuilds the table from the database through aggtab.
		refresh.addActionListener(new ActionListener(){
      		public void actionPerformed(ActionEvent ae){
				((DefaultTableModel)table.getModel()).setRowCount(0);
				namefield.setText("");
      			surnamefield.setText("");
      			emailfield.setText("");
				aggtab(table);
			}
		});
        
		JButton addbutton=new JButton("Aggiungi record");
		addbutton.setSize(200,30);
		addbutton.setLocation(500,260);
		addbutton.addActionListener(new ActionListener(){
      		public void actionPerformed(ActionEvent ae){
				String nome= namefield.getText();
				String cognome= surnamefield.getText();
				String email= emailfield.getText();
				// Both name and surname must be non-empty, while email may be empty; otherwise a
				// dialog is shown and nothing is written.
				if(!"".equals(nome)&&!"".equals(cognome)){
					String sql= "INSERT INTO utenti(nome, cognome, email) VALUES(?,?,?)";
                	// The try-with-resources closes the statement and then the connection, even
                	// when executeUpdate throws.
                	try(Connection conn= DriverManager.getConnection(url, user, password);
                   		PreparedStatement pstmt= conn.prepareStatement(sql)) {
                   		pstmt.setString(1, nome); 
                   		pstmt.setString(2, cognome);
                   		pstmt.setString(3, email);
                   		pstmt.executeUpdate();  // Esegui l'inserimento
					}catch(SQLException e){
                   		System.err.println("Errore durante la scrittura nel database: " + e.getMessage());
                   		e.printStackTrace();  // Stampa l'eccezione per ulteriori dettagli	
                   		JOptionPane.showMessageDialog(null, "Errore durante la scrittura nel database!");
                   		return;
					}
					((DefaultTableModel)table.getModel()).setRowCount(0);
					// The fields are cleared and the table reloaded only after a successful insert;
					// after an SQLException the catch shows a message and returns.
					namefield.setText("");
      				surnamefield.setText("");
      				emailfield.setText("");
					aggtab(table);
				}else{
					JOptionPane.showMessageDialog(null, "Inserisci almeno Nome e Cognome!");
				}
			}
		});
        
		JButton editbutton=new JButton("Modifica record");
		editbutton.setSize(200,30);
		editbutton.setLocation(500,310);
		editbutton.addActionListener(new ActionListener(){
      		public void actionPerformed(ActionEvent ae){
				String nome= namefield.getText();
				String cognome= surnamefield.getText();
				String email= emailfield.getText();
				//seleziona la riga
            	String id = table.getSelectedRow() < 0 ? "" : table.getValueAt(table.getSelectedRow(), 0).toString();
				// The id comes from column 0 of the selected row, which aggtab filled with the id
				// column read as a string, so here it is parsed back to an int for the WHERE
				// clause.
				if(!"".equals(id)) {
					String sql= "UPDATE utenti SET nome= ?, cognome= ?, email= ? WHERE id= ?";
                 	try(Connection conn= DriverManager.getConnection(url, user, password);
                   		PreparedStatement pstmt= conn.prepareStatement(sql)) {
                   			pstmt.setString(1, nome); 
                   			pstmt.setString(2, cognome);
                   			pstmt.setString(3, email);
							pstmt.setInt(4, Integer.parseInt(id));
                   			pstmt.executeUpdate();  // Esegui 
                    }catch(SQLException e){
						System.err.println("Errore durante la scrittura nel database: " + e.getMessage());
                   		e.printStackTrace();  // Stampa l'eccezione per ulteriori dettagli 
                   		JOptionPane.showMessageDialog(null, "Errore durante la scrittura nel database!");
					}
                }else{
					JOptionPane.showMessageDialog(null, "Inserisci almeno dati!");
				}
			}
		});
        
		//bottoni
		JButton delbutton=new JButton("Cancella record");
		delbutton.setSize(200,30);
		delbutton.setLocation(500,360);
		delbutton.addActionListener(new ActionListener(){
      		public void actionPerformed(ActionEvent ae){
				namefield.setText("");
      			surnamefield.setText("");
      			emailfield.setText("");
				// The fields are cleared before the check, so they end up empty whichever branch
				// runs.
				String selectedId = table.getSelectedRow() < 0 ? "" : table.getValueAt(table.getSelectedRow(), 0).toString();   
				if ("".equals(selectedId)) {
					JOptionPane.showMessageDialog(null, "Selezionare una riga!");
				}else {
					String sql = "DELETE FROM utenti WHERE id = ?";
					try(Connection conn = DriverManager.getConnection(url, user, password);
                    	PreparedStatement pstmt= conn.prepareStatement(sql)){
						// The id text is parsed to an int to match the integer parameter of the
						// DELETE.
						pstmt.setInt(1, Integer.parseInt(selectedId));
                   		pstmt.executeUpdate();  // Esegui 	
					}catch (SQLException e) {
						System.out.println("ERRORE !!!");
						System.err.println("Errore durante la scrittura nel database: " + e.getMessage());
						e.printStackTrace();
						JOptionPane.showMessageDialog(null, "Errore durante la scrittura nel database!");
						return;
					}
					((DefaultTableModel)table.getModel()).removeRow(table.getSelectedRow());
				}
			}
		});

            
		// Scorrimento; inserimento dei componenti
		jfrm.add(scrollPane);
		jfrm.add(searchfield);
		jfrm.add(cleanfields);
		jfrm.add(deleteallt);
		jfrm.add(refresh);
		jfrm.add(addbutton);
		jfrm.add(editbutton);
		jfrm.add(delbutton);
		jfrm.add(jp);
		
		//visibile
		jfrm.setVisible(true);
		
	}

	/**
	 * Clears the model and then appends one row per database record, so calling it twice never
	 * duplicates rows. Each row holds id, nome, cognome and email as strings, in that column order.
	 * An SQLException is only printed, leaving the table with whatever rows were added before the
	 * failure.
	 */
	public void aggtab(JTable table){
		((DefaultTableModel) table.getModel()).setRowCount(0);
		String url= "jdbc:postgresql://localhost:5432/pippo";
        String user= "postgres";
        String password= "<DB_PASSWORD>";
        // ORDER BY id keeps the table order stable across reloads, so a model row index matches
        // the same record each time.
        String query= "SELECT id, nome, cognome, email FROM utenti order by id";
		int conto= 0;
		// Connessione e lettura dal database
        try(Connection conn= DriverManager.getConnection(url, user, password);
            PreparedStatement pstmt= conn.prepareStatement(query);
            ResultSet rs= pstmt.executeQuery()){
					
			while(rs.next()) {
				// Recupera i dati e li inserisce nella tabella
				((DefaultTableModel) table.getModel()).addRow(new Object[]{rs.getString("id"), rs.getString("nome"), rs.getString("cognome"), rs.getString("email")});
				conto++;
			}
			// Prints the number of rows loaded, for example "Record :3" after three rows were
			// added.
			System.out.println("Record :" + conto);
		}catch (SQLException e) {
    		System.err.println("Errore durante la lettura dal database: " + e.getMessage());
    		e.printStackTrace(); // Mostra lo stack trace di errore per ulteriori dettagli
    	}

	}

	public static void main(String args[]) {
		
		// Swing components should be created on the event dispatch thread, so construction is
		// queued with invokeLater instead of running on the main thread.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				new SwingDemo26();
			}
		});
	}
}
