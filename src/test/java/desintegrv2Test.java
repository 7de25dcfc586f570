/*
 * Drives the desintegrv2 applet through its AWT controls and checks what it prints: a frame hosts
 * the applet, the text fields are filled and ok is pressed on the event thread, then the text
 * table is parsed and checked. All tests share the field f, so each new window replaces the last
 * and fin disposes it after the test. Waiting on Robot between steps keeps reads behind pending
 * events and repaints, so the tests need a screen.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.BorderLayout;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Robot;
import java.awt.event.ActionEvent;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;

public class desintegrv2Test {

/**
 * The window currently open; ouvrir disposes it before opening another, and fin disposes the last
 * one.
 */
Frame f;

@After
public void fin() {
	if (f != null) f.dispose();
}

// attend que la file d'evenements soit vide, repaints compris
private static void attendre() throws Exception {
	new Robot().waitForIdle();
}

// l'hote de l'applet : getParameter lit les parametres de la page
private static final class hote implements AppletStub {
	/**
	 * Holds only the keys given to ouvrir; any other parameter reads as null, as on a page that
	 * omits it.
	 */
	Map<String,String> parametres;
	hote(Map<String,String> parametres) {this.parametres=parametres;}
	public boolean isActive() {return true;}
	public URL getDocumentBase() {return null;}
	public URL getCodeBase() {return null;}
	public String getParameter(String nom) {return parametres.get(nom);}
	public AppletContext getAppletContext() {return null;}
	public void appletResize(int largeur, int hauteur) {}
}

// comme main(), avec un hote qui donne les parametres nom, valeur, ...
private desintegrv2 ouvrir(String... parametres) throws Exception {
	Map<String,String> m = new HashMap<String,String>();
	// Arguments come in name, value pairs; an odd count throws on the last index.
	for (int i=0; i<parametres.length; i+=2) m.put(parametres[i],parametres[i+1]);
	desintegrv2 l = new desintegrv2();
	// The stub goes in before init so the page parameters can be read when the applet starts.
	l.setStub(new hote(m));
	l.init();
	l.start();
	// Disposes the previous window so only one applet is showing at a time.
	fin();
	f = new Frame("desintegrv2");
	f.add(l);
	f.setSize(650, 400);
	f.setVisible(true);
	attendre();
	return l;
}

// remplit les champs et presse ok sur le fil des evenements, puis attend la fin du trace
private static void ok(desintegrv2 l, String particules, String p1, String p2) throws Exception {
	// Fields are set and the action fired on the event thread, as a click would be.
	EventQueue.invokeAndWait(() -> {
		l.C.tparticules.setText(particules);
		l.C.tproba1.setText(p1);
		l.C.tproba2.setText(p2);
		l.C.actionPerformed(new ActionEvent(l.C.ok, ActionEvent.ACTION_PERFORMED, "ok"));
	});
	// Waiting for idle lets the run and its table finish before the caller reads them.
	attendre();
}

// la table d'une simulation de n particules menee a son terme
private static int[][] verifierTable(desintegrv2 l, int n) {
	String[] lignes = l.T.ta.getText().split("\n");
	String[] noms = {"temps", "particules K", "particules Ca", "particules Ar"};
	// Rows are time and three counts, each a label followed by tab-separated integers.
	assertEquals(4, lignes.length);
	int[][] t = new int[4][];
	for (int j=0; j<4; j++) {
		String[] cases = lignes[j].split("\t");
		assertEquals(noms[j], cases[0].trim());
		t[j] = new int[cases.length-1];
		for (int i=1; i<cases.length; i++) t[j][i-1] = Integer.parseInt(cases[i]);
		assertEquals(t[0].length, t[j].length);
	}
	assertTrue(t[0].length > 2);
	assertEquals(n, t[1][0]);
	assertEquals(0, t[2][0]+t[3][0]);
	// For each step the time column reads 0, 1, 2, ..., the three counts add up to n and K never
	// rises; the last column must have no K left.
	for (int i=0; i<t[0].length; i++) {
		assertEquals(i, t[0][i]);
		assertEquals(n, t[1][i]+t[2][i]+t[3][i]);
		if (i > 0) assertTrue(t[1][i] <= t[1][i-1]);
	}
	assertEquals(0, t[1][t[1].length-1]);
	return t;
}

@Test
public void demarrageEtSimulation() throws Exception {
	desintegrv2.main(new String[0]);
	attendre();
	// main gives no handle on its frame, so the showing one is picked up.
	for (Frame g : Frame.getFrames()) if (g.isShowing()) f = g;
	assertEquals("desintegrv2", f.getTitle());
	assertEquals(650, f.getWidth());
	assertEquals(400, f.getHeight());
	assertTrue(f.getWindowListeners()[0] instanceof desintegrv2.fermer);
	desintegrv2 l = (desintegrv2) f.getComponent(0);
	BorderLayout b = (BorderLayout) l.getLayout();
	assertSame(l.C, b.getLayoutComponent(BorderLayout.NORTH));
	assertSame(l.D, b.getLayoutComponent(BorderLayout.CENTER));
	assertSame(l.T, b.getLayoutComponent(BorderLayout.SOUTH));
	// The table stays empty until the first run.
	assertEquals("", l.T.ta.getText());

	ok(l, "200", "0.05", "0.01");
	int[][] t = verifierTable(l, 200);
	int fin = t[0].length-1;
	// With 0.05 against 0.01 the Ca count should end ahead, yet some Ar must appear.
	assertTrue(t[2][fin] > t[3][fin] && t[3][fin] > 0);
}

@Test
public void reglesDesChamps() throws Exception {
	desintegrv2 l = ouvrir();
	// A count that is not a number falls back to 1000, and the field is rewritten.
	ok(l, "abc", "0.05", "0.01");
	assertEquals(1000, l.D.nparticules);
	assertEquals("1000", l.C.tparticules.getText());

	// Zero particles is raised to 1.
	ok(l, "0", "0.05", "0.01");
	assertEquals(1, l.D.nparticules);
	assertEquals("1", l.C.tparticules.getText());

	// Unreadable or out-of-range probabilities keep the previous ones and rewrite both fields.
	ok(l, "20", "2", "x");
	assertEquals(0.05, l.D.proba1, 0);
	assertEquals(0.01, l.D.proba2, 0);
	assertEquals("0.05", l.C.tproba1.getText());
	assertEquals("0.01", l.C.tproba2.getText());

	ok(l, "20", "0.7", "0.6");
	assertEquals(0.05, l.D.proba1, 0);
	assertEquals(0.01, l.D.proba2, 0);
	// p12 is still 0.05 + 0.01, while the refused text stays as typed.
	assertEquals(0.06, l.D.p12, 1e-12);
	assertEquals("0.7", l.C.tproba1.getText());

	// Two zero probabilities are refused too, and the run still completes with the old ones.
	ok(l, "20", "0", "0");
	assertEquals(0.05, l.D.proba1, 0);
	assertEquals(0.01, l.D.proba2, 0);
	verifierTable(l, 20);
}

@Test
public void parametresDeLaPage() throws Exception {
	desintegrv2 l = ouvrir("nparticules", "300", "proba1", "0.1", "proba2", "0.05", "max", "80", "dt", "1");
	assertEquals(300, l.D.nparticules);
	assertEquals(0.1, l.D.proba1, 0);
	assertEquals(0.05, l.D.proba2, 0);
	assertEquals(0.15, l.D.p12, 1e-12);
	assertEquals(80, l.D.histogramme1.length);
	assertEquals(1, l.D.dt);
	assertEquals("300", l.C.tparticules.getText());

	// Bad page values fall back: the count to 1000, proba1 to 0.02, proba2 of 0 to 0.5, an empty
	// max to 50 and a missing dt to 0.
	l = ouvrir("nparticules", "beaucoup", "proba1", "x", "proba2", "0", "max", "");
	assertEquals(1000, l.D.nparticules);
	assertEquals(0.02, l.D.proba1, 0);
	assertEquals(0.5, l.D.proba2, 0);
	assertEquals(50, l.D.histogramme1.length);
	assertEquals(0, l.D.dt);

	// Expects proba1 of 1.5 to become 0.5 and proba2 of 0.6 to become 0, so p12 is 0.5.
	l = ouvrir("nparticules", "10", "proba1", "1.5", "proba2", "0.6", "max", "2");
	assertEquals(0.5, l.D.proba1, 0);
	assertEquals(0, l.D.proba2, 0);
	assertEquals(0.5, l.D.p12, 0);
	assertEquals(2, l.D.histogramme1.length);

	// A run longer than two steps must grow the histogram past its initial two slots.
	ok(l, "50", "0.05", "0.01");
	verifierTable(l, 50);
	assertTrue(l.D.histogramme1.length > 2);
}

}
