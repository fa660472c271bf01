/*
 * Routes a clicked RuutuProgram by its type. The three series-like types open RuutuProgramActivity
 * inside this app, passing the program's id and type as extras. Every other type goes to
 * RuutuUtil.openRuutuApplication. The stored activity serves as both the launch context and the
 * caller.
 */
package com.valtavo.matkatv.interfaces;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;

import com.valtavo.matkatv.activity.RuutuProgramActivity;
import com.valtavo.matkatv.ruutu.model.RuutuProgram;
import com.valtavo.matkatv.util.RuutuUtil;

public class RuutuProgramClickListener {
    private final AppCompatActivity activity;

    public RuutuProgramClickListener(AppCompatActivity activity) {
        this.activity = activity;
    }

    public void onClick(RuutuProgram ruutuProgram) {
        switch (ruutuProgram.getType()) {
            case VideoEpisode:
            case SportSeries:
            case Series:
                Intent intent = new Intent(activity, RuutuProgramActivity.class);
                intent.putExtra("program_id", ruutuProgram.getId());
                intent.putExtra("program_type", ruutuProgram.getType());
                activity.startActivity(intent);
                break;
            // Every type not listed above lands here, so a type added to the enum later is opened
            // outside this app by default.
            default:
                RuutuUtil.openRuutuApplication(ruutuProgram, activity);
        }
    }
}
