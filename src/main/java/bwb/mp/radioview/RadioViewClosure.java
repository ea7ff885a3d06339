package bwb.mp.radioview;

import java.util.TimerTask;

public final class RadioViewClosure extends TimerTask
{
	private final RadioView radioView;
   
   /**
    * Constructor de la clase.
    */
    RadioViewClosure(RadioView r)
    {
        super();
        this.radioView = r;
    }
            
    public final void run()
    {
        // Each run advances the tick before the limit check, so the tick that crosses the limit is
        // still painted.
        RadioView.incrementTick(this.radioView);
        
        //Detiene el timer cuando ticks * periodo supera 6000
        if(RadioView.getTick(this.radioView) * RadioView.getTickPeriod(this.radioView) > 6000)
        {
              // With a period of 100 this fires on tick 61 (6100 > 6000); a cancelled Timer cannot
              // schedule again, so its reference is cleared.
              RadioView.getTickTimer(this.radioView).cancel();
              RadioView.setTickTimer(this.radioView,null);
        }
        /*Repinta la vista*/
        this.radioView.repaint();
    }
}
