/*
 * Plain holder for one leaderboard row, defaulting text to empty and numbers to zero.
 */
package an.osintsev.riddles;

class CityUser{
    String displayname;
    String img;
    int level;
    int mozg;
    int position;

    CityUser(){
        this.displayname="";
        this.img="";
        this.level=0;
        this.mozg=0;
        this.position=0;

    }
}
