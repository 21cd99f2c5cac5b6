/*
 * Tests drive the Swing window built by SwingDemo26 against the PostgreSQL table utenti. Before
 * each test, JDBC resets the table to two rows, and the window is built on the event thread. A
 * recursive walk then collects its table, its buttons and the text fields inside its yellow panel.
 * Each test acts on the window on the event thread and compares the view, the fields and the
 * database as lists of comma-joined rows. Buttons that open a dialog are pressed asynchronously,
 * so the test thread can poll for the dialog and close it.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/*
 * Opens the real window over the database pippo, whose table utenti each test empties and refills.
 */
class SwingDemo26Test{

	/**
	 * Each row follows the shape id,nome,cognome,email that db() and tabella() produce; ids 1 and
	 * 2 hold because apri restarts the identity sequence.
	 */
	static final List<String> DUE= List.of("1,Mario,Rossi,mario@x.it", "2,Anna,Bianchi,anna@x.it");
	JFrame jfrm;
	JTable table;
	/**
	 * The order is the order of discovery; scrivi writes indices 0, 1 and 2 as nome, cognome and
	 * email.
	 */
	List<JTextField> campi= new ArrayList<>();
	List<AbstractButton> bottoni= new ArrayList<>();

	@BeforeEach
	void apri() throws Exception{
		// RESTART IDENTITY makes the next insert get id 1, so every test starts from exactly the
		// rows in DUE.
		sql("TRUNCATE utenti RESTART IDENTITY; INSERT INTO utenti(nome, cognome, email) VALUES"
			+ " ('Mario', 'Rossi', 'mario@x.it'), ('Anna', 'Bianchi', 'anna@x.it')");
		// invokeAndWait returns only after the constructor has run on the event thread, so the
		// frame can be found right after.
		SwingUtilities.invokeAndWait(SwingDemo26::new);
		jfrm= mostrata(JFrame.class);
		cerca(jfrm.getContentPane(), false);
	}

	@AfterEach
	void chiudi() throws Exception{
		// Disposing leaves the frame no longer showing, so the next test's mostrata cannot pick it
		// up.
		SwingUtilities.invokeAndWait(jfrm::dispose);
	}

	/**
	 * Returns the first window of the given type that is showing, or null when none is.
	 */
	static <T extends Window> T mostrata(Class<T> tipo){
		for(Window w : Window.getWindows()){
			if(tipo.isInstance(w) && w.isShowing()) return tipo.cast(w);
		}
		return null;
	}

	void cerca(Container c, boolean giallo){
		for(Component k : c.getComponents()){
			if(k instanceof JTable) table= (JTable) k;
			if(k instanceof AbstractButton) bottoni.add((AbstractButton) k);
			if(k instanceof JTextField && giallo) campi.add((JTextField) k);
			// The flag is inherited, so any text field nested at any depth under a container with
			// a yellow background is collected. If several tables exist, the last one found is
			// kept.
			if(k instanceof Container) cerca((Container) k, giallo || Color.YELLOW.equals(k.getBackground()));
		}
	}

	static Connection conn() throws Exception{
		return DriverManager.getConnection("jdbc:postgresql://localhost:5432/pippo", "postgres", "");
	}

	static void sql(String s) throws Exception{
		try(Connection conn= conn()){
			conn.createStatement().execute(s);
		}
	}

	/**
	 * concat_ws skips NULL arguments, so a NULL email gives "3,Luca,Verdi" while an empty one
	 * gives "3,Luca,Verdi,"; aggiungiRecordSenzaEmail relies on this difference.
	 */
	static List<String> db() throws Exception{
		List<String> righe= new ArrayList<>();
		try(Connection conn= conn();
			ResultSet rs= conn.createStatement().executeQuery("SELECT concat_ws(',', id, nome, cognome, email) FROM utenti ORDER BY id")){
			while(rs.next()) righe.add(rs.getString(1));
		}
		return righe;
	}

	List<String> tabella(){
		List<String> righe= new ArrayList<>();
		for(int r= 0; r < table.getRowCount(); r++){
			List<String> v= new ArrayList<>();
			// The values are joined the same way as in db(), so the view and the database compare
			// as equal lists.
			for(int c= 0; c < table.getColumnCount(); c++) v.add(table.getValueAt(r, c).toString());
			righe.add(String.join(",", v));
		}
		return righe;
	}

	List<String> campi(){
		List<String> v= new ArrayList<>();
		for(JTextField f : campi) v.add(f.getText());
		return v;
	}

	void clicca(int riga) throws Exception{
		// The point is 5 pixels inside the cell in column 1, so the events land within row riga.
		Point p= table.getCellRect(riga, 1, true).getLocation();
		SwingUtilities.invokeAndWait(() -> {
			// Press, release and click are sent in the order a real left click produces.
			for(int id : new int[]{MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED}){
				table.dispatchEvent(new MouseEvent(table, id, System.currentTimeMillis(), InputEvent.BUTTON1_DOWN_MASK,
					p.x + 5, p.y + 5, 1, false, MouseEvent.BUTTON1));
			}
		});
	}

	void scrivi(String nome, String cognome, String email) throws Exception{
		SwingUtilities.invokeAndWait(() -> {
			campi.get(0).setText(nome);
			campi.get(1).setText(cognome);
			campi.get(2).setText(email);
		});
	}

	void premi(String testo) throws Exception{
		SwingUtilities.invokeAndWait(() -> premiSubito(testo));
	}

	void premiSubito(String testo){
		for(AbstractButton b : bottoni){
			// Only an exact text match counts, and every button with that text is clicked.
			if(b.getText().equals(testo)) b.doClick();
		}
	}

	Object messaggio(String bottone) throws Exception{
		// invokeLater is used because a modal JOptionPane blocks the click until it closes, so
		// invokeAndWait would hang. The loop polls up to 100 times at 50 ms, about five seconds.
		SwingUtilities.invokeLater(() -> premiSubito(bottone));
		JDialog dialogo= null;
		for(int i= 0; i < 100 && (dialogo= mostrata(JDialog.class)) == null; i++) Thread.sleep(50);
		if(dialogo == null) return null;
		Object messaggio= ((JOptionPane) dialogo.getContentPane().getComponent(0)).getMessage();
		SwingUtilities.invokeAndWait(dialogo::dispose);
		// An empty task waits until the handler resumed by closing the dialog has finished, before
		// the test asserts.
		SwingUtilities.invokeAndWait(() -> {});
		return messaggio;
	}

	@Test
	void avvioCaricaUtentiPerId(){
		assertEquals(DUE, tabella());
	}

	@Test
	void clicSuRigaRiempieICampi() throws Exception{
		clicca(1);
		assertEquals(List.of("Anna", "Bianchi", "anna@x.it"), campi());
	}

	@Test
	void pulisciMaschera() throws Exception{
		clicca(0);
		premi("Pulisci Maschera");
		assertEquals(List.of("", "", ""), campi());
	}

	@Test
	void cancellaTuttoSvuotaSoloLaVista() throws Exception{
		clicca(0);
		premi("Cancella tutto");
		assertEquals(List.of(), tabella());
		assertEquals(List.of("", "", ""), campi());
		assertEquals(DUE, db());
	}

	@Test
	void ricaricaTabella() throws Exception{
		clicca(0);
		sql("INSERT INTO utenti(nome, cognome, email) VALUES ('Luca', 'Verdi', 'luca@x.it')");
		premi("Ricarica Tabella");
		assertEquals(List.of(DUE.get(0), DUE.get(1), "3,Luca,Verdi,luca@x.it"), tabella());
		assertEquals(List.of("", "", ""), campi());
	}

	@Test
	void aggiungiRecordSenzaEmail() throws Exception{
		scrivi("Luca", "Verdi", "");
		premi("Aggiungi record");
		assertEquals(List.of(DUE.get(0), DUE.get(1), "3,Luca,Verdi,"), db());
		assertEquals(db(), tabella());
		assertEquals(List.of("", "", ""), campi());
	}

	@Test
	void aggiungiRecordSenzaCognomeMostraIlMessaggio() throws Exception{
		scrivi("Luca", "", "luca@x.it");
		assertEquals("Inserisci almeno Nome e Cognome!", messaggio("Aggiungi record"));
		assertEquals(DUE, db());
	}

	@Test
	void scrittureFalliteAvvisanoELascianoVistaECampi() throws Exception{
		clicca(0);
		scrivi("Luca", "Verdi", "luca@x.it");
		// The rename makes every write fail; finally renames the table back so later tests can
		// still truncate it.
		sql("ALTER TABLE utenti RENAME TO utenti_via");
		try{
			assertEquals("Errore durante la scrittura nel database!", messaggio("Aggiungi record"));
			assertEquals(List.of("Luca", "Verdi", "luca@x.it"), campi());
			assertEquals("Errore durante la scrittura nel database!", messaggio("Modifica record"));
			assertEquals("Errore durante la scrittura nel database!", messaggio("Cancella record"));
			assertEquals(DUE, tabella());
		}finally{
			sql("ALTER TABLE utenti_via RENAME TO utenti");
		}
	}

	@Test
	void modificaRecord() throws Exception{
		clicca(0);
		scrivi("Marco", "Neri", "marco@x.it");
		premi("Modifica record");
		assertEquals(List.of("1,Marco,Neri,marco@x.it", DUE.get(1)), db());
	}

	@Test
	void modificaECancellaSenzaRigaMostranoIlMessaggio() throws Exception{
		// Right after setup no row is selected and the fields are empty.
		assertEquals("Inserisci almeno dati!", messaggio("Modifica record"));
		assertEquals("Selezionare una riga!", messaggio("Cancella record"));
		assertEquals(DUE, db());
	}

	@Test
	void cancellaRecord() throws Exception{
		clicca(0);
		premi("Cancella record");
		assertEquals(List.of(DUE.get(1)), db());
		assertEquals(List.of(DUE.get(1)), tabella());
		assertEquals(List.of("", "", ""), campi());
	}
}
