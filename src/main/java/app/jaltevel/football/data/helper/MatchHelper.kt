/*
 * Turns a Match into the text, colour resource ids and visibility that a match row displays,
 * branching on its started, finished and live status fields.
 */
package app.jaltevel.football.data.helper

import android.view.View

import app.jaltevel.football.MyApp
import app.jaltevel.football.R
import app.jaltevel.football.data.model.Match

object MatchHelper {

    fun getTimeOrScore(match: Match): String{
        val timeOrScore: String
        // Before kickoff the UTC start time is shown as local HH:mm; once started or finished the
        // livescore value is shown, and the chosen field being null throws.
        if(!match.isStarted && !match.isFinished){
            timeOrScore = TimeZoneHelper.fromUTCtoLocalWithFormat(match.livescore.startingAt!!, "HH:mm")
        } else{
            timeOrScore = match.livescore.value!!
        }

        return timeOrScore
    }

    fun getTimeOrScoreTextColor(match: Match): Int{
        val textColor: Int
        // Returns a colour resource id, not a resolved colour; "POSTP" only turns red when the
        // match has not started.
        if(match.isStarted){
            textColor = R.color.match_status_yellow
        } else{
            if(match.livescore.status == "POSTP" ){
                textColor = R.color.match_status_red
            }else{
                textColor = R.color.match_status_white
            }
        }

        return textColor
    }

    fun getStatus(match: Match): String{
        val status: String
        // Finished is checked first, so it wins over started; a started match shows its minute,
        // e.g. 67 becomes "67'", and any status code other than NS or POSTP is shown raw.
        if(match.isFinished){
            status = MyApp.context?.getString(R.string.finished)!!
        }else{
            if(match.isStarted){
                status = match.livescore.minute.toString() + "'"
            }else{
                if(match.livescore.status == "NS") {
                    status = MyApp.context?.getString(R.string.not_started)!!
                } else{
                    if(match.livescore.status == "POSTP") {
                        status = MyApp.context?.getString(R.string.postponed)!!
                    } else {
                        status = match.livescore.status!!
                    }
                }
            }
        }

        return status
    }

    fun getStatusTextColor(match: Match): Int{
        val textColor: Int
        if(match.inPlay){
            textColor = R.color.match_status_yellow
        }else {
            if (!match.isStarted && match.livescore.status == "POSTP") {
                textColor = R.color.match_status_red
            } else {
                textColor = R.color.match_status_white
            }
        }

        return textColor
    }

    fun getRedCardVisibility(currentCard: Int,redcards: Int): Int{
        // currentCard is the position of a card icon: with 2 red cards, icons 1 and 2 are visible
        // and icon 3 is INVISIBLE, keeping its layout space.
        return if(redcards >= currentCard) View.VISIBLE else View.INVISIBLE
    }

}
