/*
 * Turns the shared MyApplication.games list into rows of the games list screen, one row per game.
 * getCount and getView both read that static list rather than items held by the adapter, so the
 * adapter must be told to refresh after MyApplication.games changes. Each row is inflated once,
 * its four text views are cached in a GameRowHolder stored as the view's tag, and recycled rows
 * reuse that holder.
 */
package com.dorvinex.yourmove.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dorvinex.common.pgn.PGN;
import com.dorvinex.yourmove.BoardController;
import com.dorvinex.yourmove.MyApplication;
import com.dorvinex.yourmove.R;
import com.dorvinex.yourmove.vo.GameOutcome;
import com.dorvinex.yourmove.vo.GameResult;

public class GamesListAdapter extends ArrayAdapter<PGN> {
    private final GamesListActivity activity;
    private final String vsText;
    public GamesListAdapter(GamesListActivity context, int textViewResourceId) {
        super(context, textViewResourceId);
        activity = context;
        vsText = activity.getString(R.string.vs);
    }   

    @Override
    public int getCount() {              
        // A null games list counts as empty, so the list shows no rows instead of failing.
        return (MyApplication.games == null) ? 0 : MyApplication.games.size();
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {        
        View row = convertView;
        GameRowHolder holder = null; 

        // Recycled rows already carry their holder in the tag, so only fresh rows pay for inflate
        // and findViewById.
        if(row == null) {
            row = activity.inflater.inflate(R.layout.game_row, parent, false);

            holder = new GameRowHolder(row);    
            row.setTag(holder);
        }
        else{
            holder = (GameRowHolder)row.getTag();
        }


        GameResult gameResult = MyApplication.games.get(position); 

        String opponent = gameResult.white;
        String vsAgainst = "o";

        // hasWhite means the user plays white, so the opponent is black: white "A" and black "B"
        // with hasWhite true gives the vs text followed by "B".
        if(gameResult.hasWhite){
            opponent = gameResult.black;
            vsAgainst = "p";
        }

        holder.infoView.setText(vsText+' '+opponent);
        holder.iconView.setText(vsAgainst);

        // In progress games should show moves. Completed ones should show final result.
        if(gameResult.result == GameOutcome.Ongoing){
            // Shows the per-game text kept in positionByGameId.
            holder.moveView.setText(MyApplication.positionByGameId.get(gameResult.id));

            // Show moves and not result.
            holder.resultView.setVisibility(View.GONE);
            holder.moveView.setVisibility(View.VISIBLE);
        }
        else{
            String result = BoardController.formatResult(gameResult.result);
            holder.resultView.setText(result);

            holder.resultView.setVisibility(View.VISIBLE);
            holder.moveView.setVisibility(View.GONE);
        }

        // Only a game that is still ongoing and waiting on the user gets the white background;
        // finished games and games waiting on the opponent are grey.
        if(gameResult.myTurn && gameResult.result == GameOutcome.Ongoing){
            row.setBackgroundResource(R.drawable.list_selector_white);
        }
        else{
            row.setBackgroundResource(R.drawable.list_selector_grey);   
        }
        
        return row;
    }
 
    class GameRowHolder{
        TextView infoView = null;
        TextView resultView = null;
        TextView moveView = null;
        TextView iconView = null;

        public GameRowHolder(View row){
            infoView = row.findViewById(R.id.tvGameInfo);
            resultView = row.findViewById(R.id.tvGameResult);
            moveView = row.findViewById(R.id.tvMove);
            iconView = row.findViewById(R.id.tvIcon);
        }
    }
}
