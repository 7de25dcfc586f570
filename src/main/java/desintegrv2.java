/*
 * Simulates random decay: at each time step every red particle turns green with probability
 * proba1, turns blue with probability proba2, or otherwise takes a random step, until none stay
 * red. init reads parameters and builds three panels: dessin runs the simulation and animates it,
 * table prints the per-step counts, and controles edits the settings. Pressing ok writes the
 * checked values into dessin, sets the retrace flag on dessin and table, and repaints both. table
 * reads dessin's temps and histogram arrays, which dessin.paint fills during its run.
 */
import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Random;

public class desintegrv2 extends Applet {
static final long serialVersionUID = 180205L;

controles C;
dessin D;
table T;

/**
 * Returns the parsed parameter, or keeps the default when the parameter is absent or not an
 * integer.
 */
private int gparmi(String nom, int val) {
	try {val = Integer.parseInt(getParameter(nom));}
	catch (NumberFormatException e) {}
	catch (NullPointerException e) {}
	return val;
}
/**
 * Any result outside the open interval (0,1) becomes 0.5, including a bad default: "1.2" gives
 * 0.5.
 */
private double gparmd(String nom, double val) {
	try {val = Double.parseDouble(getParameter(nom));}
	catch (NumberFormatException e) {}
	catch (NullPointerException e) {}
	if (val <=0 || val >= 1) val=0.5;
	return val;
}

public void init() {

setFont(new Font("Arial", Font.PLAIN, 10));
setLayout(new BorderLayout());

int nparticules = gparmi("nparticules",1000);
double proba1 = gparmd("proba1",0.02);
double proba2 = gparmd("proba2",0.002);
// p12 is the upper threshold for the blue outcome, so it must not exceed 1: with 0.7 and 0.5,
// proba2 becomes 0 and p12 becomes 0.7.
double p12 = proba1+proba2;
if (p12 > 1) {
	proba2=0;
	p12 = proba1;
}
int max=gparmi("max",50);
int dt=gparmi("dt",0);

// dessin is built first because table holds it, and controles needs both.
D = new dessin(nparticules,proba1,proba2,p12,max,dt);
T = new table(D);
C = new controles(D,T);

add(C, BorderLayout.NORTH);
add(T, BorderLayout.SOUTH);
add(D, BorderLayout.CENTER);

}	

public void destroy() {
	remove(D);
	remove(C);
}

public String getAppletInfo() {
	return "desintegrv2 par p. Martin";
}

protected class dessin extends Panel {
    static final long serialVersionUID = 180205L;

	Image img;
	Graphics g;
	
	int nparticules;  // nombre total de particules
	int max;          // longueur des tableaux d'histogrammes
	int bsup;
	
    int w, h; // largeur et hauteur de la zone d'affichage
    int hmax;
    int dt;   // pause entre deux pas, en ms
    /**
     * Next free histogram slot; it starts at 1, so slot 0 stays 0 and time 0 reads as all red.
     */
    int temps;
    double proba1,proba2,p12;
    
    int[] histogramme1,histogramme2; // pour le decompte 
    int[] x,y;                       // position des particules
    Color[] c;                     // couleur des particules
    
    /**
     * Set by controles; paint reruns the simulation only when this is true and otherwise just
     * copies the buffered image.
     */
    boolean retrace;    // retracage demande

	Random rnd;
		
	public dessin(int nparticules,double proba1,double proba2,double p12,int max,int dt) {
		this.nparticules=nparticules;
		this.proba1=proba1;
		this.proba2=proba2;
		this.p12=p12;
		this.max=max;
		this.dt=dt;
		retrace=false;
		rnd=new Random();
		
		histogramme1=new int[max];
		histogramme2=new int[max];
		x=new int[nparticules];
		y=new int[nparticules];
		c=new Color[nparticules];
		
    }
	
	/**
	 * Calls paint directly so the panel is not cleared before the image is copied.
	 */
	public void update(Graphics g) {
		paint(g);
	}
	
	public void paint(Graphics gr) {	
		
		// The offscreen buffer is recreated whenever the panel size changes.
		if (img == null || w != getSize().width || h != getSize().height) {
			w = getSize().width;
			h = getSize().height;
			img = createImage(w, h);
			g=img.getGraphics();
			g.setColor(Color.black);
			g.fillRect(0,0,w,h);
		}
		
		if (retrace) {
			retrace = false;

			temps = 1;
			
			g.setColor(Color.black);
			g.fillRect(0,0,w,h);
			
			for (int i=0; i<histogramme1.length; i++) {
				histogramme1[i]=0;
		 		histogramme2[i]=0;
			}
			
			// les particules
			int bleu=0,vert=0;
			int np=nparticules;
			
			// The arrays only grow; after a smaller count, they are reused and the loops stop at
			// nparticules.
			if (nparticules>x.length) {
				x=new int[nparticules];
				y=new int[nparticules];
				c=new Color[nparticules];
			}
			
			for (int i=0; i<nparticules; i++) {
				x[i]=(int)(rnd.nextDouble()*w);
				y[i]=(int)(rnd.nextDouble()*h);
				c[i]=Color.red;			}
			
			// Each pass is one time step, run entirely inside this paint call until every particle
			// has decayed.
			while (np>0) {
				
				if (dt>0) try {Thread.sleep(dt);} 
				catch (InterruptedException e) {}
				
				// Doubles the capacity when full: with max 50, reaching temps 50 makes the arrays
				// 100 long and keeps the old counts.
				if (temps >= histogramme1.length) {
					max = max+max;
					int[] tmp = new int[max];
					System.arraycopy(histogramme1,0,tmp,0,histogramme1.length);
					histogramme1=tmp;
					tmp = new int[max];
					System.arraycopy(histogramme2,0,tmp,0,histogramme2.length);
					histogramme2=tmp;
				}
				
				// One draw per red particle: with 0.02 and 0.002, r=0.015 gives green, r=0.021
				// gives blue and r=0.5 stays red. vert and bleu are running totals.
				for (int i=0; i<nparticules; i++) if (c[i] == Color.red) {
					double r= rnd.nextDouble();
					if (r <= proba1) {							
						c[i] = Color.green;
						vert++;
					}
					else if (r <= p12 ) {							
						c[i] = Color.blue;
						bleu++;
					}
				}
				
				np=nparticules-vert-bleu;
				// Stores cumulative counts, not new decays for this step.
				histogramme1[temps] = vert;
				histogramme2[temps] = bleu;
				temps++;
			    
				// les particules
				g.setColor(Color.black);
				g.fillRect(0,0,w,h);
				
				for (int i=0; i<nparticules; i++) {
					int
						incx=x[i],
						incy=y[i];
					Color
						c1=c[i];

					// Only red particles move, by plus or minus 1 on each axis, clamped to the
					// range 0 to w and 0 to h.
					if(c1 == Color.red) {
						int r = rnd.nextDouble() >0.5 ? 1 : -1;
						incx=Math.min(w,Math.max(incx+r,0));
						r = rnd.nextDouble() >0.5 ? 1 : -1;
						incy=Math.min(h,Math.max(incy+r,0));
						x[i]=incx;
						y[i]=incy;
					} 
					g.setColor(c1);
					g.fillOval(incx-4,incy-4,7,7);
				}

				// Copies each step to the screen so the run is visible as it goes.
				gr.drawImage(img, 0, 0, this);

			}
		}
		else gr.drawImage(img, 0, 0, this);
	}
	
} // dessin

protected class controles extends Panel implements ActionListener {
    static final long serialVersionUID = 180205L;
    
    dessin D;
    table T;
    
    TextField tparticules,tproba1,tproba2,tdt;
    Button ok;
    Font f;
    
    /**
     * A label is added before the field only for a non-empty caption.
     */
    private TextField atf(String s, int taille) {
    	if (s != "") {
	    	Label l = new Label(s);
	    	l.setBackground(Color.lightGray);
	    	add(l);
    	}
    	return new TextField(taille);
    }
    private TextField ajouttf(String s, int taille, int entier) {
    	TextField tf = atf(s,taille);
    	tf.setText(Integer.toString(entier));
    	return tf;
    }
    
    private Button ajoutb(String s) {
    	Button b = new Button(s);
    	b.addActionListener(this);
    	return b;
    }
    
	public controles(dessin D,table T) {
		this.D=D;
		this.T=T;
	    this.setBackground(Color.lightGray);
		
		add(tdt=ajouttf("dt (en ms) :",2,D.dt)); 

		add(tparticules=ajouttf("Nombre de particules :",5,D.nparticules)); 

		add(tproba1=atf("Probabilités de désintégration :",5));

		// The second probability field shares the label of the first.
		add(tproba2=atf("",5));

		tproba1.setText(Double.toString(D.proba1));
		tproba2.setText(Double.toString(D.proba2));

		add(ok=ajoutb("ok"));

    }
   
  /**
   * Unparsable text keeps k; with pos set, a value of 0 or less becomes 1, so "-3" gives 1; the
   * field then shows the value used.
   */
  private int pint(TextField tf, int k, boolean pos) {
		try {k=Integer.parseInt(tf.getText());}
		catch (NumberFormatException e) {}
		if (pos && k <= 0) k=1;
		tf.setText(Integer.toString(k));
		return k;
	}

  /**
   * Accepts only values in the range 0 to 1 and otherwise returns the old value, without rewriting
   * the field.
   */
  private double pdbl(TextField tf, double d) {
		double d0=d;
		try {d0=Double.parseDouble(tf.getText());}
		catch (NumberFormatException e) {}
		if (d0 >= 0 && d0 <= 1) d=d0;
		return d;
	}
  
  public void actionPerformed(ActionEvent e) {
	  
    if (e.getSource() == ok ) {
	
		D.dt = pint(tdt,D.dt,false);
		
		D.nparticules = pint(tparticules,D.nparticules,true);

		double p1=pdbl(tproba1,D.proba1);
		double p2=pdbl(tproba2,D.proba2);
		double p12=p1+p2;
		// The pair is applied only if its sum lies in the range above 0 up to 1; 0.6 and 0.5 are
		// rejected, so the old probabilities stay.
		if (p12 > 0 && p12 <=1) {
			D.proba1=p1;
			D.proba2=p2;
			D.p12=p12;
			tproba1.setText(Double.toString(p1));
			tproba2.setText(Double.toString(p2));
		}
	
		// Both flags are set before the repaints so the next paint of each panel redraws.
		D.retrace=true;
		T.retrace=true;
		
		T.ta.setText("");
		D.repaint();	
		T.repaint();

    }
  
  } // actionPerformed

}  // controles

protected class table extends Panel {
    static final long serialVersionUID = 180205L;

	TextArea ta;
	dessin D;
	boolean retrace;
	
	public table(dessin D) {
		this.D=D;
		
	    setLayout(new FlowLayout());
	    setBackground(Color.lightGray);

	    add(ta=new TextArea("",6,50,TextArea.SCROLLBARS_HORIZONTAL_ONLY));
		
		retrace=false;
	}

    /**
     * Builds four tab-separated rows with one column per step from 0 to temps-1; the red count is
     * nparticules minus the cumulative green and blue counts, so K is red, Ca green and Ar blue.
     */
    public void paint(Graphics g) {
    	if (retrace) {
    		retrace=false;
    		
    		String ss="temps         \t";
    		String sk="particules K  \t";
    		String sca="particules Ca \t";
    		String sar="particules Ar \t";
    		
    		for (int i=0; i<D.temps; i++) {
                int vert  = D.histogramme1[i];
                int bleu  = D.histogramme2[i];
                int rouge = D.nparticules-vert-bleu;
    	
    			ss = ss+Integer.toString(i)+"\t";
    			sk = sk+Integer.toString(rouge)+"\t";
    			sca = sca+Integer.toString(vert)+"\t";
    			sar = sar+Integer.toString(bleu)+"\t";
    		}
    		String s = ss+"\n"+sk+"\n"+sca+"\n"+sar;
    		ta.setText(s);
    	}
    }
	
} // table

/**
 * Runs the applet as an application in a frame; init falls back to its defaults for any parameter
 * it cannot read.
 */
public static void main(String args[]) {
    desintegrv2 l;
 
	l=new desintegrv2();
	l.init();
	l.start();
	
	Frame f = new Frame("desintegrv2");
	f.addWindowListener(new fermer());
	f.add(l);
	f.setSize(650, 400);
	f.setVisible(true);
}

/**
 * Closing the frame ends the whole program.
 */
protected static final class fermer extends WindowAdapter {
	public void windowClosing(WindowEvent e) {
		System.exit(0);
	}
}

} // desintegrv2
