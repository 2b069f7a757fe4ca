/*
 * Renders a Smith chart grid and an impedance trace on a SurfaceView whose measured size is kept
 * square. onDraw sizes the chart from the view and draws constant-resistance circles and
 * constant-reactance arcs. When admittance is on it also draws a mirrored copy in a second colour,
 * and extra grid lines are added when hd_en is set. It then hands off to drawSweep or
 * drawComponentPath, chosen by the settings. Both trace methods turn impedances from Utilities
 * into reflection coefficients and then into pixel offsets from the chart centre, push their
 * results into the ComponentManager and notify the GraphListener. Most working values are shared
 * fields rather than locals, so arcCalculator reads the start, middle and end fields its caller
 * has just set. setSettings must run before the first draw, while a null manager only leaves the
 * trace out.
 */
package bw.smith;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.LinkedList;

/**
 * The surface callbacks only track whether the surface exists and start a DrawThread when it
 * appears; all drawing is done in onDraw.
 */
class Graph extends SurfaceView implements SurfaceHolder.Callback {

	// Variables
	private Paint thickPaint = new Paint();
    /**
     * The three stroke paints share impTracesColor and differ only in width, and onDraw picks
     * between them by hd_en. The admittance grid and the VSWR and Q overlays recolour them, so any
     * colour change must be undone before the frame ends.
     */
    private Paint mediumPaint = new Paint();
	private Paint thinPaint = new Paint();
	/**
	 * markerPaint is recoloured for each marker: light gray for the generator, red for the
	 * selected component, blue for the others and dark gray for the end point.
	 */
	private Paint markerPaint = new Paint();
	private Paint sweepPaint = new Paint();
	private Paint labelPaint = new Paint();

	/**
	 * Scratch values for intersecting a reactance circle with the outer chart circle; they carry
	 * no meaning from one call to the next.
	 */
	double centreDistance, chordOffset, halfChord, chordRemainder, tempDouble;
	/**
	 * Pixel centre and radius of the grid circle being drawn; drawComponentPath also reuses
	 * tempRadius for the VSWR circle.
	 */
	int tempX, tempY, tempRadius;
	/**
	 * Chart centre in view pixels, set at the start of every onDraw; each coordinate returned by
	 * ref2coordx and ref2coordy is an offset from this point.
	 */
	private int originX, originY;

	// Colours
	int addTracesColor;
	/**
	 * Resolved from the theme in the constructor; impTracesColor is also the colour the shared
	 * paints are restored to after an overlay.
	 */
	int impTracesColor;
	int labelColor;
	/**
	 * Falls back to Color.BLUE when the theme's window background does not resolve to a plain
	 * colour.
	 */
	int backgroundColor;

	/*	default real and imaginary circle values */
	double[] realCircles = {0, .2, .5, 1, 2, 5};
	/**
	 * Each reactance value gives one arc, with negative values drawn below the real axis and
	 * positive ones above; a zero entry would match neither branch of the arc loops.
	 */
	double[] imagCircles = {-5, -2, -1, -.5, -.2, .2, .5, 1, 2, 5};
	
	/**
	 * Extra values drawn only when hd_en is true, always in thinPaint and only on the impedance
	 * side.
	 */
	double[] realCirclesHd = {.1, .3, .7, 1.4, 3};
	double[] imagCirclesHd = {-3, -1.4, -.75, -.35, .3, .75, 1.4, 3.5};


	// bounds of the arc being drawn
	RectF arcRect = new RectF();

	// marker centre in pixels
	Point centre = new Point();
	Point previousPoint = new Point();

	// current reflection coefficient
	Complex ref;
	// chart coordinates of the start, middle and end points of an arc
	double endX, endY;
	/**
	 * Pixel offsets from the chart centre; drawSweep uses start and mid as the previous and
	 * current point, while drawComponentPath and arcCalculator use all three as arc start, middle
	 * and end.
	 */
	double startX, midX;
	double startY, midY;


	// start and sweep angles of a reactance arc, in degrees
	float arcStart, arcSweep;

	// terms used to find the centre of the circle passing through
	// the start, middle and end points
	double sumSquaresAB, deltaBx, deltaBy, centreX, centreY, deltaCx, deltaCy;
	/**
	 * Circle fitted through the three points by arcCalculator, in pixel offsets; extent is the
	 * signed sweep in degrees and goes straight to drawArc.
	 */
	double sumSquaresAC, circleDenominator, radius, extent;

	// angles of the start, middle and end points around the circle centre, in degrees [0, 360)
	double  startAngle;
	double midAngle, endAngle;
	// middle and end angles unwrapped in the decreasing and increasing directions
	double midDecreasing, midIncreasing, endDecreasing, endIncreasing;

	/**
	 * xVal and yVal hold the view size for the current frame and drawLabel reads them to keep text
	 * inside; max_x, max_y and max_q track the path point with the largest |X/R|.
	 */
	double xVal, yVal, max_x, max_y, currentQ = 0, max_q = 0;

	/**
	 * Pixel length of one chart unit, which is also the outer circle's radius; it is 10 pixels
	 * less than half the smaller view side.
	 */
	private int unitValue;
	/**
	 * Lengths of the arrays being drawn; the hd pass overwrites them with the Hd lengths and the
	 * next onDraw resets them.
	 */
	int rCircles, iCircles;
	/**
	 * labelOffset is the gap between a point and its text and labelMargin the shift used when a
	 * label would start past the left edge; the constructor replaces markerRadius with a dimension
	 * resource.
	 */
	float labelOffset = 5, labelTolerance = 10, labelMargin = 60, markerRadius = 10;

	Utilities utilities = new Utilities();

	/**
	 * Holds one of the shared paints chosen for a step, not a paint of its own, so setColor on it
	 * recolours that shared paint.
	 */
	private Paint somePaint;
	
	/**
	 * When true, the outer circle and grid lines get heavier strokes and the Hd circle sets are
	 * added.
	 */
	boolean hd_en = false;
	

	private ComponentManager manager;
	private SettingsValues settings;
	private GraphListener listener;
	private LinkedList<Component> components;

	/**
	 * Set by the surface callbacks and checked by launchDrawThread.
	 */
	private boolean surfaceExists = false;

	/**
	 * Reads the trace and label colours from theme attributes and the background from the window
	 * background, then sets up every paint.
	 */
	public Graph( final Context context, final AttributeSet attrs ) {


		super(context, attrs);

		// register for surface callbacks
		getHolder().addCallback( this );

		
		// Each attribute is read as a resource id, with 1 as the fallback when it is absent, and
		// that id is then looked up as a colour.
		TypedArray array = context.getTheme().obtainStyledAttributes(
			    new int[] { R.attr.graph_lines } );
		
		impTracesColor = context.getResources().getColor( array.getResourceId( 0, 1 ) );
		// The TypedArray is recycled before the variable is reused for the second attribute.
		array.recycle();
	
		array = context.getTheme().obtainStyledAttributes(
			    new int[] { R.attr.graph_label_color } );
		
		labelColor = context.getResources().getColor( array.getResourceId( 0, 1 ) );
		array.recycle();
		
		TypedValue tv = new TypedValue();
		// With resolveRefs true, a reference to a colour resolves to the colour int itself in
		// tv.data.
		context.getTheme().resolveAttribute(android.R.attr.windowBackground, tv, true);
		if (tv.type >= TypedValue.TYPE_FIRST_COLOR_INT &&
				tv.type <= TypedValue.TYPE_LAST_COLOR_INT) {
			backgroundColor = tv.data;
		}
		else {
			backgroundColor = Color.BLUE;
		}
		
		
		// paints for the chart circles and arcs
		thickPaint.setColor(impTracesColor);
		thickPaint.setStyle(Paint.Style.STROKE);
		thickPaint.setStrokeWidth(context.getResources().getDimension(R.dimen.very_thick));
		thickPaint.setAntiAlias(true);
		
		mediumPaint.setColor(impTracesColor);
		mediumPaint.setStyle(Paint.Style.STROKE);
		mediumPaint.setStrokeWidth(context.getResources().getDimension(R.dimen.medium));
		mediumPaint.setAntiAlias(true);

		thinPaint.setColor(impTracesColor);
		thinPaint.setStyle(Paint.Style.STROKE);
		thinPaint.setStrokeWidth(context.getResources().getDimension(R.dimen.thin));
		thinPaint.setAntiAlias(true);

		markerPaint.setColor(Color.BLUE);
		markerPaint.setStyle(Paint.Style.STROKE);
		markerPaint.setStrokeWidth(context.getResources().getDimension(R.dimen.thick));
		markerPaint.setAntiAlias(true);
		
		sweepPaint.setColor(Color.GREEN);
		sweepPaint.setStyle(Paint.Style.STROKE);
		sweepPaint.setStrokeWidth(context.getResources().getDimension(R.dimen.thick));
		sweepPaint.setAntiAlias(true);
		
		labelPaint.setColor(labelColor);
		labelPaint.setStyle(Paint.Style.FILL);
		labelPaint.setStrokeWidth(context.getResources().getDimension(R.dimen.thick));
		labelPaint.setAntiAlias(true);
		// The text size is a fixed 60 raw pixels, not scaled by density as the stroke widths are.
		labelPaint.setTextSize(60);

		markerRadius = context.getResources().getDimension(R.dimen.marker_radius);
	}

	@Override
	public void onDraw( final  Canvas canvas ) {
		xVal = getWidth();
		yVal = getHeight();
		
		// size the chart by the smaller dimension
		if (xVal > yVal) {
			// Landscape puts the chart against the right edge: 1200 by 1000 gives originY 500,
			// originX 700 and unitValue 490, so the chart spans x 210 to 1190.
			originY = (int) (yVal / 2);
			originX = (int) (xVal - originY);
			unitValue = originY - 10;
		}
		else {
			// Portrait or square centres the chart: 1000 by 1200 gives origin (500, 600) and
			// unitValue 490.
			originY = (int) (yVal / 2);
			originX = (int) (xVal / 2);
			unitValue = originX - 10;
		}
		
		canvas.drawColor(backgroundColor);
		
		rCircles = realCircles.length;
		iCircles = imagCircles.length;

        // settings is dereferenced here without a check. The admittance grid is the impedance grid
        // mirrored left to right in a fixed colour, and it is drawn first so the impedance lines
        // paint over it.
        if (settings.getAdmittance()) {
    		thickPaint.setColor(Color.rgb(218, 165, 32));
    		mediumPaint.setColor(Color.rgb(218, 165, 32));
    		thinPaint.setColor(Color.rgb(218, 165, 32));
    		// The loop starts at index 1, so realCircles[0] (the outer circle with the default
    		// values) is left to the impedance loop below.
    		for (int ii = 1; ii < rCircles; ++ii) {
    		
    			// Same centre r/(r+1) as the matching impedance circle but negated, which mirrors
    			// it about the vertical axis.
    			tempX = xToPixel( -( tempDouble = realCircles[ ii ] / ( realCircles[ ii ] + 1 ) ) );
    			tempY = yToPixel( 0 );
    	
    			tempRadius = radToPixel( tempDouble = 1 / ( realCircles[ ii ] + 1 ) );
    	
    			if( realCircles[ ii ] == 0 )
    			{
    				somePaint = (hd_en)? thickPaint : mediumPaint;
    				canvas.drawCircle( tempX, tempY, tempRadius, somePaint);
    				if (hd_en)
    					canvas.drawCircle( tempX, tempY, tempRadius + 5, somePaint);
    			}
    			else
    			{
    				somePaint = (hd_en)? mediumPaint : thinPaint;
    				canvas.drawCircle( tempX, tempY, tempRadius, somePaint);
    			}
    		}

        	for( int ii = 0; ii < iCircles; ++ii )
        	
        	{
        		// The centre is (-1, 1/x) with radius 1/|x|. Each arc runs from 270 for arcSweep
        		// degrees, the mirror image of the impedance arc that ends at 270; the positive
        		// branch likewise ends at 90 instead of starting there.
        		if( imagCircles[ ii ] < 0 )
        		{
        			tempY = yToPixel( tempDouble = 1 / imagCircles[ ii ] );
        			tempX = xToPixel( -1 );
        			tempRadius = radToPixel( tempDouble = 1 / Math.abs( imagCircles[ ii ] ) );
        			
        			centreDistance = Math.sqrt( Math.pow( tempX - originX, 2) + Math.pow( tempY - originY, 2) );
        			
        			chordOffset = ( Math.pow( unitValue, 2 ) - Math.pow( tempRadius, 2 ) + Math.pow( centreDistance, 2 ) ) / ( 2 * centreDistance );
        			halfChord = Math.sqrt( Math.pow( unitValue, 2 ) - Math.pow( chordOffset, 2 ) );
        			chordRemainder = centreDistance - chordOffset;
        			arcStart = 270F - (arcSweep = (float) ( Math.toDegrees( Math.atan( halfChord / chordRemainder ) * 2 ) ));

        			arcRect.set( tempX - tempRadius, tempY - tempRadius, tempX + tempRadius, tempY + tempRadius );
        			somePaint = (hd_en)? mediumPaint : thinPaint;
        			canvas.drawArc( arcRect, arcStart + arcSweep, arcSweep, false, somePaint );
        		}
         		else if( imagCircles[ ii ] > 0 )
        		{
        			tempY = yToPixel( tempDouble = 1 / imagCircles[ ii ] );
        			tempX = xToPixel( -1 );
        			tempRadius = radToPixel( tempDouble = 1 / imagCircles[ ii ] );
        			
        			centreDistance = Math.sqrt( Math.pow( tempX - originX, 2 ) + Math.pow( tempY - originY, 2 ) );
        			
        			chordOffset = ( Math.pow( unitValue, 2 ) - Math.pow( tempRadius, 2 ) + Math.pow( centreDistance, 2 ) ) / ( 2 * centreDistance );
        			halfChord = Math.sqrt( Math.pow( unitValue, 2 ) - Math.pow( chordOffset, 2 ) );
        			chordRemainder = centreDistance - chordOffset;
        			arcSweep = (float) ( Math.toDegrees( Math.atan( halfChord / chordRemainder ) * 2 ) );
        			arcStart = 90;
        		
        			arcRect.set( tempX - tempRadius, tempY - tempRadius, tempX + tempRadius, tempY + tempRadius );
        			somePaint = (hd_en)? mediumPaint : thinPaint;
        			canvas.drawArc( arcRect, arcStart - arcSweep, arcSweep, false, somePaint );
        		}
        	}
    		// The shared paints get the trace colour back, since the impedance grid below and
    		// later frames draw with the same objects.
    		thickPaint.setColor(impTracesColor);
    		mediumPaint.setColor(impTracesColor);
    		thinPaint.setColor(impTracesColor);
        }
		
		// Constant-resistance circles have centre r/(r+1) on the real axis and radius 1/(r+1). For
		// example r = 1 gives centre 0.5 and radius 0.5, touching the outer circle at (1, 0), and
		// r = 0 gives the outer circle itself, drawn heavier and doubled 5 pixels out when hd_en
		// is set.
		for( int ii = 0; ii < rCircles; ++ii )
		
		{
			tempX = xToPixel( tempDouble = realCircles[ ii ] / ( realCircles[ ii ] + 1 ) );
			tempY = yToPixel( 0 );
	
			tempRadius = radToPixel( tempDouble = 1 / ( realCircles[ ii ] + 1 ) );
	
			if( realCircles[ ii ] == 0 )
			{
				somePaint = (hd_en)? thickPaint : mediumPaint;
				canvas.drawCircle( tempX, tempY, tempRadius, somePaint);
				if (hd_en)
					canvas.drawCircle( tempX, tempY, tempRadius + 5, somePaint);
			}
			else
			{
				somePaint = (hd_en)? mediumPaint : thinPaint;
				canvas.drawCircle( tempX, tempY, tempRadius, somePaint);
			}
		}

    	// Each reactance circle has centre (1, 1/x) and radius 1/|x|. Only the part inside the
    	// outer circle is drawn, from the point (1, 0) to where it crosses the outer circle.
    	for( int ii = 0; ii < iCircles; ++ii )
    	
    	{
    		if( imagCircles[ ii ] < 0 )
    		{
    			tempY = yToPixel( tempDouble = 1 / imagCircles[ ii ] );
    			tempX = xToPixel( 1 );
    			tempRadius = radToPixel( tempDouble = 1 / Math.abs( imagCircles[ ii ] ) );
    			
    			// With outer radius R = unitValue, arc radius r and centre spacing d, chordOffset
    			// is the distance from the chart centre to the common chord, halfChord is half its
    			// length, and chordRemainder is the distance from the arc's centre to that chord.
    			// For x = -1, d = 1.414R and all three come out as 0.707R, so arcSweep is 90
    			// degrees.
    			centreDistance = Math.sqrt( Math.pow( tempX - originX, 2) + Math.pow( tempY - originY, 2) );
    			
    			chordOffset = ( Math.pow( unitValue, 2 ) - Math.pow( tempRadius, 2 ) + Math.pow( centreDistance, 2 ) ) / ( 2 * centreDistance );
    			halfChord = Math.sqrt( Math.pow( unitValue, 2 ) - Math.pow( chordOffset, 2 ) );
    			chordRemainder = centreDistance - chordOffset;
    			// Android angles grow clockwise from the positive x axis, so 270 points straight
    			// up from a centre below the axis to (1, 0), and the arc is placed to end there.
    			arcStart = 270F - (arcSweep = (float) ( Math.toDegrees( Math.atan( halfChord / chordRemainder ) * 2 ) ));

    			arcRect.set( tempX - tempRadius, tempY - tempRadius, tempX + tempRadius, tempY + tempRadius );
    			somePaint = (hd_en)? mediumPaint : thinPaint;
    			canvas.drawArc( arcRect, arcStart, arcSweep, false, somePaint );
    		}
     		else if( imagCircles[ ii ] > 0 )
    		{
    			tempY = yToPixel( tempDouble = 1 / imagCircles[ ii ] );
    			tempX = xToPixel( 1 );
    			tempRadius = radToPixel( tempDouble = 1 / imagCircles[ ii ] );
    			
    			centreDistance = Math.sqrt( Math.pow( tempX - originX, 2 ) + Math.pow( tempY - originY, 2 ) );
    			
    			chordOffset = ( Math.pow( unitValue, 2 ) - Math.pow( tempRadius, 2 ) + Math.pow( centreDistance, 2 ) ) / ( 2 * centreDistance );
    			halfChord = Math.sqrt( Math.pow( unitValue, 2 ) - Math.pow( chordOffset, 2 ) );
    			chordRemainder = centreDistance - chordOffset;
    			arcSweep = (float) ( Math.toDegrees( Math.atan( halfChord / chordRemainder ) * 2 ) );
    			// From a centre above the axis, 90 points straight down to (1, 0), so the arc
    			// starts there and sweeps clockwise into the chart.
    			arcStart = 90;
    			
    			arcRect.set( tempX - tempRadius, tempY - tempRadius, tempX + tempRadius, tempY + tempRadius );			
    			somePaint = (hd_en)? mediumPaint : thinPaint;
    			canvas.drawArc( arcRect, arcStart, arcSweep, false, somePaint );
    		}
    	}

		// The extra hd circles reuse the same formulas as the main grid but always use the thin
		// stroke.
		if (hd_en) {
			rCircles = realCirclesHd.length;
			iCircles = imagCirclesHd.length;
			
			for( int ii = 0; ii < rCircles; ++ii )
			
			{
				tempX = xToPixel( tempDouble = realCirclesHd[ ii ] / ( realCirclesHd[ ii ] + 1 ) );
				tempY = yToPixel( 0 );
		
				tempRadius = radToPixel( tempDouble = 1 / ( realCirclesHd[ ii ] + 1 ) );
		        canvas.drawCircle(tempX, tempY, tempRadius, thinPaint);
			}

	    	for( int ii = 0; ii < iCircles; ++ii )
	    	
	    	{
	    		if( imagCirclesHd[ ii ] < 0 )
	    		{
	    			tempY = yToPixel( tempDouble = 1 / imagCirclesHd[ ii ] );
	    			tempX = xToPixel( 1 );
	    			tempRadius = radToPixel( tempDouble = 1 / Math.abs( imagCirclesHd[ ii ] ) );
	    			
	    			centreDistance = Math.sqrt( Math.pow( tempX - originX, 2) + Math.pow( tempY - originY, 2) );
	    			
	    			chordOffset = ( Math.pow( unitValue, 2 ) - Math.pow( tempRadius, 2 ) + Math.pow( centreDistance, 2 ) ) / ( 2 * centreDistance );
	    			halfChord = Math.sqrt( Math.pow( unitValue, 2 ) - Math.pow( chordOffset, 2 ) );
	    			chordRemainder = centreDistance - chordOffset;
	    			arcStart = 270F - (arcSweep = (float) ( Math.toDegrees( Math.atan( halfChord / chordRemainder ) * 2 ) ));

	    			arcRect.set( tempX - tempRadius, tempY - tempRadius, tempX + tempRadius, tempY + tempRadius );			
	    	        canvas.drawArc(arcRect, arcStart, arcSweep, false, thinPaint);
	    		}
	     		else if( imagCirclesHd[ ii ] > 0 )
	    		{
	    			tempY = yToPixel( tempDouble = 1 / imagCirclesHd[ ii ] );
	    			tempX = xToPixel( 1 );
	    			tempRadius = radToPixel( tempDouble = 1 / imagCirclesHd[ ii ] );
	    			
	    			centreDistance = Math.sqrt( Math.pow( tempX - originX, 2 ) + Math.pow( tempY - originY, 2 ) );
	    			
	    			chordOffset = ( Math.pow( unitValue, 2 ) - Math.pow( tempRadius, 2 ) + Math.pow( centreDistance, 2 ) ) / ( 2 * centreDistance );
	    			halfChord = Math.sqrt( Math.pow( unitValue, 2 ) - Math.pow( chordOffset, 2 ) );
	    			chordRemainder = centreDistance - chordOffset;
	    			arcSweep = (float) ( Math.toDegrees( Math.atan( halfChord / chordRemainder ) * 2 ) );
	    			arcStart = 90;
	    			
	    			arcRect.set( tempX - tempRadius, tempY - tempRadius, tempX + tempRadius, tempY + tempRadius );
	    	        canvas.drawArc(arcRect, arcStart, arcSweep, false, thinPaint);
	    		}
	    	}
		}
		
        // The real axis from -1 to 1 is drawn after the circles so it lies on top of them.
        canvas.drawLine( xToPixel(-1), originY, xToPixel(1), originY, thinPaint );


        // draw either the frequency sweep or the component path
        if (settings.getSweepMode())
            drawSweep(canvas);
        else
            drawComponentPath(canvas);

    }

    /**
     * Evaluates the network's impedance at logarithmically spaced frequencies across the span,
     * joins consecutive points with segments and labels both ends; with a null manager it draws
     * nothing and skips the listener.
     */
    private void drawSweep(Canvas canvas) {

        if (manager != null) {
            // number of sweep points, kept between 3 and 1000
            int steps = (int) Math.floor(settings.getSpan() * 100f / settings.getFreq());
            // For example freq 100 and span 20 give floor(2000 / 100) = 20 steps, while span 1 at
            // freq 100 gives 1, which is raised to 3.
            if (steps < 3)
                steps = 3;
            else if (steps > 1000)
                steps = 1000;

            // The band is centred on the set frequency, so freq 100 and span 20 give 90 to 110.
            double minFreq = settings.getFreq() -  settings.getSpan() / 2f;
            double maxFreq = settings.getFreq() +  settings.getSpan() / 2f;

            // sweep points are spaced logarithmically
            double factor = Math.pow(maxFreq / minFreq, 1f / (steps - 1));

            // factor to the power steps - 1 equals maxFreq / minFreq, so i = 0 gives minFreq and
            // the last i gives maxFreq; 20 steps from 90 to 110 give a factor of about 1.0106.
            for (int i = 0; i < steps; i++) {

                double freq = minFreq * Math.pow(factor, i);
                Complex imp = utilities.calculateFinalImpedance(freq, settings.getChImp(), settings.getGen(),
                        manager.getCompList());

                // The first point only sets the starting position and reports its impedance;
                // nothing is drawn until the second point.
                if (i == 0) {
                    ref = utilities.imp2ref(imp);
                    startX = utilities.ref2coordx(ref, unitValue);
                    startY =utilities.ref2coordy(ref, unitValue);
                    manager.returnedStartSweepImp(imp);
                }
                else {
                    ref = utilities.imp2ref(imp);
                    midX = utilities.ref2coordx(ref, unitValue);
                    midY = utilities.ref2coordy(ref, unitValue);


                    // startX and startY still hold the previous point here and are moved forward
                    // at the end of this branch.
                    drawLine((float) startX, (float) startY, (float) midX, (float) midY, canvas, sweepPaint);
                    VerticalPosition position = VerticalPosition.Middle;

                    // label the first and last sweep points with their frequencies
                    if (i == (steps -1) || i == 1) {
                        // For i == 1 the label goes on the first sweep point, still held in startX
                        // and startY, with minFreq; for the last i it goes on the current point
                        // with maxFreq. steps is at least 3, so the two cases never coincide.
                        double x = startX, y = startY;
                        String label = Utilities.formatNumber((float) minFreq) + getContext().getString(R.string.freq_units);
                        if (i == (steps -1)) {
                            x = midX;
                            y = midY;
                            label = Utilities.formatNumber((float) maxFreq) + getContext().getString(R.string.freq_units);
                            // Screen y grows downward, so startY > midY means the trace is rising.
                            // The label goes on the side of the point away from its segment, and
                            // stays Middle when the two y values are equal.
                            if (startY > midY)
                                position = VerticalPosition.Upper;
                            if (startY < midY)
                                position = VerticalPosition.Lower;

                            manager.returnedEndSweepImp(imp);
                        }
                        else if (i == 1)
                        {
                            if (startY > midY)
                                position = VerticalPosition.Lower;
                            if (startY < midY)
                                position = VerticalPosition.Upper;
                        }


                        drawMarker(x, y, canvas, sweepPaint);
                        drawLabel(x, y, position, label, canvas, labelPaint);
                    }

                    startX = midX;
                    startY =  midY;
                }

                // steps / 2 is integer division, so floor changes nothing; 20 steps pick i = 10,
                // and that point's impedance is reported as the final impedance.
                if (i == Math.floor(steps / 2)) {
                    manager.returnedFinalImp(imp);
                }

            }
            if (listener != null)
                listener.onFinalImpedancesReturned();
        }
    }

    /**
     * Walks the component list from the generator impedance and draws each component's effect as
     * an arc between successive impedance points. It then adds the optional VSWR and Q overlays,
     * reports the final impedance and largest Q to the manager, and marks the end impedance.
     */
    private void drawComponentPath(Canvas canvas) {
        if (this.manager != null) {

            Complex imp = manager.getGen();
            ref = utilities.imp2ref(imp);
            endX = utilities.ref2coordx(ref, unitValue);
            endY = utilities.ref2coordy(ref, unitValue);


            markerPaint.setColor(Color.LTGRAY);
            drawMarker(endX, endY, canvas, markerPaint);

            // Q of the generator impedance is the initial maximum
            max_q = Math.abs(imp.getImag() / imp.getReal());
            // max_x and max_y start at the generator's marker so a path whose Q never rises still
            // has a point for the Q overlay.
            max_x = endX;
            max_y = endY;

            components = manager.getCompList();
            // imp holds the running impedance after every component so far, and each arc starts at
            // the previous end point.
            for(int i = 0; i < components.size(); i++) {

                Component component = components.get(i);
                float value = component.getValue();

                // the selected component is drawn in red
                if (i == manager.getSelectedIndex()) {
                    markerPaint.setColor(Color.RED);
                }
                else {
                    markerPaint.setColor(Color.BLUE);
                }

                // the middle point of each arc uses a changed component value
                switch (component.getType()) {

                    // The middle point only lets arcCalculator fit the circle and choose the
                    // direction, so it has to lie on the path between start and end. These three
                    // types use twice the value for it and the next three use half.
                    case Component.CAP:
                    case Component.SH_IND:
                    case Component.SH_RES:
                        startX = endX;
                        startY = endY;
                        ref = utilities.imp2ref(utilities.combine(imp,
                                utilities.val2imp(value * 2, component.getType(), settings.getFreq(), manager.getZ()), component.getType()));
                        midX = utilities.ref2coordx(ref, unitValue);
                        midY = utilities.ref2coordy(ref, unitValue);
                        imp = utilities.combine(imp,
                                utilities.val2imp(value, component.getType(), settings.getFreq(), manager.getZ()), component.getType());
                        ref = utilities.imp2ref(imp);
                        endX = utilities.ref2coordx(ref, unitValue);
                        endY = utilities.ref2coordy(ref, unitValue);
                        break;

                    case Component.SH_CAP:
                    case Component.IND:
                    case Component.RES:
                        startX = endX;
                        startY = endY;
                        ref = utilities.imp2ref(utilities.combine(imp,
                                utilities.val2imp(value / 2, component.getType(), settings.getFreq(), manager.getZ()), component.getType()));
                        midX = utilities.ref2coordx(ref, unitValue);
                        midY = utilities.ref2coordy(ref, unitValue);
                        imp = utilities.combine(imp,
                                utilities.val2imp(value, component.getType(), settings.getFreq(), manager.getZ()), component.getType());
                        ref = utilities.imp2ref(imp);
                        endX = utilities.ref2coordx(ref, unitValue);
                        endY = utilities.ref2coordy(ref, unitValue);
                        break;

                    // Line types change only the first value for the middle point, passing value2
                    // unchanged; these two use half and SH_S_TRL below uses double.
                    case Component.TRL:
                    case Component.SH_O_TRL:
                        startX = endX;
                        startY = endY;
                        ref = utilities.imp2ref(utilities.combineTx(imp, value / 2, component.getValue2(), component.getType(), manager.getZ()));
                        midX = utilities.ref2coordx(ref, unitValue);
                        midY = utilities.ref2coordy(ref, unitValue);
                        imp = utilities.combineTx(imp, value, component.getValue2(), component.getType(), manager.getZ());
                        ref = utilities.imp2ref(imp);
                        endX = utilities.ref2coordx(ref, unitValue);
                        endY = utilities.ref2coordy(ref, unitValue);
                        break;

                    case Component.SH_S_TRL:
                        startX = endX;
                        startY = endY;
                        ref = utilities.imp2ref(utilities.combineTx(imp, value * 2, component.getValue2(), component.getType(), manager.getZ()));
                        midX = utilities.ref2coordx(ref, unitValue);
                        midY = utilities.ref2coordy(ref, unitValue);
                        imp = utilities.combineTx(imp, value, component.getValue2(), component.getType(), manager.getZ());
                        ref = utilities.imp2ref(imp);
                        endX = utilities.ref2coordx(ref, unitValue);
                        endY = utilities.ref2coordy(ref, unitValue);
                        break;

                    default:
                        break;

                }

                // arcCalculator reads startX through endY and fills centreX, centreY, radius,
                // startAngle and extent; the centre is an offset, so the origin is added to build
                // the bounding rectangle.
                arcCalculator();
                arcRect.set((float) (centreX - radius + originX), (float) (centreY - radius + originY),
                        (float) (centreX + radius + originX), (float) (centreY + radius + originY));
                canvas.drawArc(arcRect, (float) startAngle, (float) extent, false, markerPaint);


                drawMarker(endX, endY, canvas, markerPaint);

                // Q is |X/R| of the running impedance after this component; the point where it is
                // largest is kept for the Q overlay.
                currentQ = Math.abs(imp.getImag() / imp.getReal());
                if (currentQ > max_q) {
                    max_q = currentQ;
                    max_x = endX;
                    max_y = endY;
                }
            }
            // VSWR circle through the final point
            if (settings.getVswr()) {
                somePaint = mediumPaint;
                // The radius is the final point's distance from the chart centre in pixels,
                // truncated to int, so the circle passes through that point.
                tempRadius = (int) Math.sqrt(Math.pow(endX, 2) + Math.pow(endY, 2));
                // The colour goes on the shared mediumPaint and is restored right after the circle
                // is drawn.
                somePaint.setColor( Color.rgb(132, 112, 255) );
                canvas.drawCircle( xToPixel(0), yToPixel(0), tempRadius, somePaint );
                somePaint.setColor(impTracesColor);
            }
            if (settings.getQ()) {
                // constant Q arcs through the point of maximum Q and its mirror image

                somePaint = mediumPaint;

                // (-unitValue, 0) and (unitValue, 0) are the chart's extreme real points. These
                // assignments overwrite the start, middle and end fields, so they must come after
                // the component loop has used them.
                startX = -unitValue;
                startY = 0;
                midX = max_x;
                midY = max_y;
                endX = unitValue;
                endY = 0;

                arcCalculator();

                somePaint.setColor( Color.rgb(34, 139, 34) );
                arcRect.set( (float) ( centreX - radius + originX ), (float) ( originY + ( centreY - radius ) ), (float) (centreX + radius + originX ),
                        (float) ( centreY + radius + originY ) );
                canvas.drawArc( arcRect, (float) startAngle, (float) extent, false, somePaint );

                startX = -unitValue;
                startY = 0;
                midX = max_x;
                // The second arc goes through the highest-Q point reflected across the real axis.
                midY = -max_y;
                endX = unitValue;
                endY = 0;
                arcCalculator();

                arcRect.set( (float) (centreX - radius + originX ), (float) (centreY - radius + originY), (float) (centreX + radius + originX),
                        (float) (centreY + radius + originY) );
                canvas.drawArc( arcRect, (float) startAngle, (float) extent, false, somePaint );
                somePaint.setColor(impTracesColor);
            }
            // Results are stored in the manager before the listener is called, so the listener can
            // read them.
            manager.returnedFinalImp(imp);
            manager.returnedNetworkQ(max_q);
            if (listener != null)
                listener.onFinalImpedancesReturned();

            // After reporting, the Q tracking is cleared and endX and endY are reused for the end
            // impedance's marker.
            max_q = 0;
            max_x = 0;
            max_y = 0;
            imp = manager.getEnd();
            ref = utilities.imp2ref(imp);
            endX = utilities.ref2coordx(ref, unitValue);
            endY = utilities.ref2coordy(ref, unitValue);
            markerPaint.setColor(Color.DKGRAY);
            drawMarker(endX, endY, canvas, markerPaint);
        }
    }

	// Finds the circle through (startX, startY), (midX, midY) and (endX, endY)
	// and the extent of the arc from the start point through the middle point to the end point.
	private void arcCalculator() {
        // deltaB and deltaC are the vectors from start to middle and from start to end.
        // sumSquaresAB equals |mid|² - |start|², the right side of the bisector equation 2P·deltaB
        // = |mid|² - |start|², and sumSquaresAC is the same for the end point.
        deltaBx = midX - startX;
        deltaBy = midY - startY;
        deltaCx = endX - startX;
        deltaCy = endY - startY;
        sumSquaresAB = (startX + midX) * deltaBx + (startY + midY) * deltaBy;
        sumSquaresAC = (startX + endX) * deltaCx + (startY + endY) * deltaCy;
	    // endY - midY equals deltaCy - deltaBy, so this is twice the cross product of deltaB and
	    // deltaC, which is zero when the three points are collinear. centreX and centreY solve the
	    // two bisector equations by Cramer's rule.
	    circleDenominator = 2 * (deltaBx * (endY - midY) - deltaBy * (endX - midX));
	    centreX = (sumSquaresAB * deltaCy - sumSquaresAC * deltaBy) / circleDenominator;
	    centreY = (sumSquaresAC * deltaBx - sumSquaresAB * deltaCx) / circleDenominator;

        radius = Math.sqrt(Math.pow(Math.abs(startX - centreX), 2) + Math.pow(Math.abs(startY - centreY), 2));

	    // Example: start (-1, 0), middle (0, 1) and end (1, 0) give centre (0, 0), radius 1 and
	    // angles 180, 90 and 0.
	    startAngle = makeAnglePositive(Math.toDegrees( Math.atan2( ( startY - centreY ), ( startX - centreX ) ) ) );
	    midAngle = makeAnglePositive(Math.toDegrees(Math.atan2((midY - centreY), (midX - centreX))));
	    endAngle = makeAnglePositive(Math.toDegrees(Math.atan2((endY - centreY), (endX - centreX))));
	    // follow the arc in both directions through the middle point and keep the shorter way to the end
	    midDecreasing = getNearestAnglePhase(startAngle, midAngle, -1);
	    midIncreasing = getNearestAnglePhase(startAngle, midAngle, 1);
	    endDecreasing = getNearestAnglePhase(midDecreasing, endAngle, -1);
	    endIncreasing = getNearestAnglePhase(midIncreasing, endAngle, 1);

        // Continuing the example, midDecreasing is 90, midIncreasing 450, endDecreasing 0 and
        // endIncreasing 720. Since 180 < 540, extent is -180, which drawArc sweeps anticlockwise
        // on screen from 180 through 90 to 0.
        if (Math.abs(endDecreasing - startAngle) < Math.abs(endIncreasing - startAngle)) {
	    	extent = endDecreasing - startAngle;
	    }
	    else {
	    	extent = endIncreasing - startAngle;
	    }
	}

	/**
	 * Converts chart units to view pixels; the int cast truncates toward zero.
	 */
	public int xToPixel(double x ) {

		return ( originX + ( (int) ( x * ( unitValue ) ) ) );
	}

	
	/**
	 * The y axis is flipped for the screen: with originY 500 and unitValue 490, y = 0.5 gives 500
	 * - 245 = 255, above the centre.
	 */
	public int yToPixel(double y ) {

		return ( originY + ( ( int ) ( y * ( -unitValue ) ) ) );
	}

	
	public int radToPixel(double radius ) {

		return ( ( int ) ( radius * ( unitValue ) ) );
	}
	
	/**
	 * Nothing is needed here because onDraw recomputes the origin and unitValue from the view size
	 * every frame.
	 */
	@Override
	public void surfaceChanged( final SurfaceHolder holder, final int format, final int width, final int height ) {

		
		
	}

	@Override
	public void surfaceCreated( final SurfaceHolder holder ) {
		
		// The flag must be set before launchDrawThread, which checks it.
		setSurfaceExists(true);

        launchDrawThread();
		
	}

	@Override
	public void surfaceDestroyed( final SurfaceHolder holder ) {

		// Clearing the flag stops launchDrawThread from starting more threads.
		setSurfaceExists(false);
		
	}
	
	/**
	 * A null manager is accepted; drawSweep and drawComponentPath then draw nothing.
	 */
	public void setManager(final ComponentManager manager) {

		this.manager = manager;
	}

	/**
	 * Must be called before the first onDraw.
	 */
	public void setSettings (final SettingsValues settings) {
		
		this.settings = settings;		
	}

    /**
     * The arguments are pixel offsets from the chart centre, not chart units; the result is
     * written into the shared centre point.
     */
    void drawMarker(final double startX, final double startY, final Canvas canvas, final Paint paint) {

        centre.x = (int) (startX + originX);
        centre.y = (int) (startY + originY);

        canvas.drawCircle(centre.x, centre.y, markerRadius, paint);
    }

    /**
     * Takes the same pixel offsets as drawMarker, truncated to int after the origin is added.
     */
    void drawLine(final double startX, final double startY,
                  final double midX, final double midY,
                  final Canvas canvas, final Paint paint) {

        canvas.drawLine((int) (startX + originX), (int) (startY + originY),
                (int) (midX + originX), (int) (midY + originY),
                paint);
    }

    /**
     * Where drawLabel places text relative to its point: above it, level with it, or below it.
     */
    public enum VerticalPosition {
        Upper, Middle, Lower
    }

    /**
     * Takes pixel offsets from the chart centre and relies on xVal and yVal from the current
     * onDraw to keep the text inside the view.
     */
    void drawLabel(final double startX, final double startY,
                   final VerticalPosition verticalPosition, final String label,
                   final Canvas canvas, final Paint paint) {
        float x = (float) startX + 3;
        float y = (float) startY;

        switch (verticalPosition) {

            case Middle: {
                break;
            }

            // drawText's y is the text baseline, so Upper only lifts it by labelOffset, while
            // Lower must also add the text height to clear the point.
            case Upper: {
                y -= labelOffset;
                break;
            }

            case Lower: {
                y += labelOffset + paint.getTextSize();
                break;
            }
        }

        // keep the label inside the view
        float measuredWidth = paint.measureText(label);

        // Example: originX 500 and a point at offset -480 give x = -477 and -477 + 500 - 60 < 0,
        // so the text starts at 83 pixels.
        if ((x + originX - labelMargin < 0))
        {
            x = x + originX + labelMargin;
        }
        else if ((x + originX + measuredWidth) > xVal)
        {
             // The text is placed so it ends at the point's x, undoing the 3-pixel nudge, when it
             // would otherwise run past the right edge.
             x = (float) (x + originX - measuredWidth-3);
        }
        else
        {
            x = x + originX;
        }

        // A baseline below the view is moved up to labelOffset above the point.
        if (y + originY > yVal)
             y = originY + ((float) startY - labelOffset);
        else
             y = y + originY;

        canvas.drawText(label, x, y, paint);
    }
	
	/**
	 * Replaces the grid arrays, dropping the resistance value 5; onDraw reads the arrays every
	 * frame, so the change shows on the next draw.
	 */
	public void setDrawOptions( final boolean basicImpImage, final boolean basicRefImage, final boolean expandImpImage, final boolean expandRefImage) {
		
		realCircles = new double[] { 0, .2, .5, 1, 2 };

		imagCircles = new double[] { -5, -2, -1, -.5, -.2, .2, .5, 1, 2, 5 }; 
	}
	
	public boolean getSurfaceExists() {
		
		return surfaceExists;
	}
	
	public void setSurfaceExists( final boolean exists ) {
		
		surfaceExists = exists;
	}
	
	public void launchDrawThread() {
		
		// A new DrawThread is started on every call while the surface exists; before
		// surfaceCreated or after surfaceDestroyed nothing starts.
		if( getSurfaceExists() )
			new DrawThread( this ).start();
	}
	
    @Override
	protected void onMeasure( final int widthMeasureSpec, final int heightMeasureSpec ) {

		super.onMeasure( widthMeasureSpec, heightMeasureSpec );
		
		final int finalWidth = getMeasuredWidth();
		final int finalHeight = getMeasuredHeight();
		
		// These are the content width and height inside the padding.
		final int horizontalPadding = finalWidth - getPaddingLeft() - getPaddingRight();
		final int verticalPadding = finalHeight - getPaddingTop() - getPaddingBottom();
		
		// keep the view square
		final int sizeSquare = ( horizontalPadding <= verticalPadding ? horizontalPadding : verticalPadding );

		// The padding is added back around the square content, so 1080 by 1500 with no padding
		// becomes 1080 by 1080.
		setMeasuredDimension( getPaddingLeft() + sizeSquare + getPaddingRight(), getPaddingTop() + sizeSquare + getPaddingBottom() );
	}
	
	public void setListener( final GraphListener listener ) {
		
		// Optional; with null, the trace methods skip the notification.
		this.listener = listener;
	}

    // shifts endAngle by whole turns until it is not below (direction > 0)
    // or not above (direction < 0) startAngle
    public  static double getNearestAnglePhase(double startAngle, double endAngle, final int direction)
    {
        
        // Example: start 350 and end 10 give 370 with direction 1, stay 10 with direction -1, and
        // any direction of 0 returns the end unchanged.
        if (direction > 0) {
            
            while (endAngle < startAngle)
                endAngle += 360D;
        }

        else if (direction < 0) {

            while (endAngle > startAngle)
                endAngle -= 360D;
        }
        
        return endAngle;
    }

    // maps an angle from [-180, 180] to [0, 360)
    public static double makeAnglePositive(final double angle)
    {
		// atan2 gives values in [-180, 180], so -90 becomes 270, -180 becomes 180 and 180 stays as
		// it is.
		return ( angle < 0 ? angle + 360 : angle );
	}
	
}
