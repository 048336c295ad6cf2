/*
 * Collects a hotel booking request in a dialog: city, arrival and departure dates, room count, and
 * per-room adult, child and child-age choices. onCreate reads the numeric limits from the default
 * SharedPreferences and builds the string lists behind the spinners. The room spinner rebuilds one
 * row view per room, and each row's child spinner rebuilds that row's age spinners. Date picks
 * update the two Calendar fields, the formatted strings and the verif_date flag through
 * verif_dates. On OK, makeUrlParams turns the selected spinner positions back into values, and
 * onClick starts ReservationHotelsActivity with the result.
 */
package com.lordeza.object;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.lordeza.adapters.SpinnersAdapter;
import com.lordeza.portail.R;
import com.lordeza.portail.ReservationHotelsActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ReservationDialog extends Dialog implements
        View.OnClickListener {

    /**
     * Context for the date pickers and the activity that launches ReservationHotelsActivity.
     */
    public Activity activity;
    public Dialog d;
    Spinner Spinner_nbr_chambre;
    SpinnerAdapter adapter_chambres, adapter_villes;
    SpinnersAdapter adapter_adultes, adapter_childs, adapter_age;
    /**
     * Number of room rows shown; makeUrlParams reads this many entries of list_chambres, so the
     * two must stay in step.
     */
    int nbr_chambres;
    private LinearLayout list;
    /**
     * Most recently inflated room row; after onCreate builds the lists it wires the first row
     * through this field.
     */
    View item_chambres;
    Spinner spinner_ville;
    public TextView txt_arrivee, txt_depart;
    /**
     * Room row views in display order; index i becomes room i+1 in the query string.
     */
    ArrayList<View> list_chambres  = new ArrayList<>();
    /**
     * Values behind the adult, child and age spinners; a spinner position indexes these lists,
     * e.g. adults min 1 and max 4 give "1".."4", so position 2 means "3".
     */
    ArrayList<String> list_num_adultes  = new ArrayList<>();
    ArrayList<String> list_num_childs  = new ArrayList<>();
    ArrayList<String> list_ages_childs  = new ArrayList<>();
    /**
     * Age container of the row last touched, shared by the child-count listener and makeUrlParams.
     */
    LinearLayout linear;
    /**
     * Result of the last verif_dates run; onClick starts the search only when it is true.
     */
    boolean verif_date = false;
    /**
     * The dd/MM/yyyy forms are shown and sent; the yyyy-MM-dd forms are compared as strings,
     * because that layout sorts in date order.
     */
    public String str_arrivee = "";
    public String str_arrivee2 = "";
    public String str_depart = "";
    public String str_depart2 = "";
    /**
     * Both start at the current time plus one day; the pickers change only year, month and day.
     */
    Calendar Calendar_arrivee, Calendar_depart;
    /**
     * Empty means a city search; a non-empty code hides the city and hotel-name views and is
     * passed to the results activity.
     */
    String code_hotel = "";
    int max_num_room, max_num_adultes, min_num_adultes, max_num_children, min_num_children, max_age_children;

    /**
     * Leaves code_hotel empty, so the dialog searches by city.
     */
    public ReservationDialog(Activity a) {
        super(a);
        activity = a;
    }

    public ReservationDialog(Activity a, String code_hotel) {
        super(a);
        activity = a;
        this.code_hotel = code_hotel;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_reservation);
        findViewById(R.id.btn_fermer).setOnClickListener(this);
        findViewById(R.id.btn_ok).setOnClickListener(this);
        findViewById(R.id.btn_annuler).setOnClickListener(this);
        findViewById(R.id.arrivee).setOnClickListener(this);
        findViewById(R.id.depart).setOnClickListener(this);

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getContext());
        String tel_magic = settings.getString(getContext().getString(R.string.tel_magic), "");
        String aide = "";

        // Without a stored phone number the help text is set to an empty string.
        if(tel_magic.length() > 0)
        {
            aide = "Besoin d\u2019aide?<br>Appelez-nous <b>"+tel_magic+"</b>";
        }

        ((TextView)findViewById(R.id.txt_aide)).setText(Html.fromHtml(aide));

        Calendar_arrivee = Calendar.getInstance();
        Calendar_arrivee.add(Calendar.DATE, 1);  // number of days to add
        Calendar_depart = Calendar.getInstance();
        Calendar_depart.add(Calendar.DATE, 1);  // number of days to add

        String str_max_num_room = settings.getString(getContext().getString(R.string.max_num_room), "");
        String str_max_num_adultes = settings.getString(getContext().getString(R.string.max_num_adultes), "");
        String str_min_num_adultes = settings.getString(getContext().getString(R.string.min_num_adultes), "");
        String str_max_num_children = settings.getString(getContext().getString(R.string.max_num_children), "");
        String str_min_num_children = settings.getString(getContext().getString(R.string.min_num_children), "");
        String str_max_age_children = settings.getString(getContext().getString(R.string.max_age_children), "");

        // Each limit is read on its own: one that is missing or not a number stays 0 and leaves
        // the others as stored.
        max_num_room = limite(str_max_num_room);
        max_num_adultes = limite(str_max_num_adultes);
        min_num_adultes = limite(str_min_num_adultes);
        max_num_children = limite(str_max_num_children);
        min_num_children = limite(str_min_num_children);
        max_age_children = limite(str_max_age_children);

        // Only the labels are hidden; the city spinner is still built, and makeUrlParams still
        // reads its position.
        if(code_hotel.length() > 0)
        {
            findViewById(R.id.txt_ville).setVisibility(View.GONE);
            findViewById(R.id.nom_hotel).setVisibility(View.GONE);
        }
        spinner_ville = (Spinner) findViewById(R.id.SpinnerHotel);
        // Position 0 of Const.citys is sent as "all" rather than as its own text.
        adapter_villes = new SpinnersAdapter(getContext(), Const.citys);
        spinner_ville.setAdapter(adapter_villes);

        list = (LinearLayout) findViewById(R.id.chambres);
        // One row is shown before any room count is picked.
        item_chambres = getLayoutInflater().inflate(R.layout.item_popup_chambre, null);
        list_chambres.add(item_chambres);
        list.addView(item_chambres);
        Spinner_nbr_chambre = (Spinner) findViewById(R.id.Spinner_nbr_chambre);
        nbr_chambres = 1;

        ArrayList<String> list_string_chambres  = new ArrayList<>();

        // If max_num_room is missing, it stays 0, so the room spinner gets no entries and never
        // rebuilds the rows: the first room's row gets its spinners below.
        for (int i = 1; i <= max_num_room; i++) {
            list_string_chambres.add(i+"");
        }
        adapter_chambres = new SpinnersAdapter(getContext(), list_string_chambres);
        Spinner_nbr_chambre.setAdapter(adapter_chambres);

        // Ages run from 1 to the limit, so position p means age p+1; a limit of 0 gives an empty
        // list.
        for (int i = 1; i <= max_age_children; i++) {
            list_ages_childs.add(i+"");
        }
        // A single age adapter is shared by every age spinner in every row.
        adapter_age = new SpinnersAdapter(getContext(), list_ages_childs);

        Spinner_nbr_chambre.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Each selection throws away all rows along with their chosen counts and ages,
                // then inflates fresh ones; position 2 gives three rows.
                nbr_chambres = i+1;
                list.removeAllViews();
                list_chambres.clear();
                for (int x = 1; x <= nbr_chambres; x++) {
                    item_chambres = getLayoutInflater().inflate(R.layout.item_popup_chambre, null);
                    setSpinners(item_chambres);
                    list_chambres.add(item_chambres);
                    list.addView(item_chambres);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Bounds are inclusive: min 0 and max 0 give the single entry "0", and a min above the max
        // gives no entries.
        for (int i = min_num_adultes; i <= max_num_adultes; i++) {
            list_num_adultes.add(i+"");
        }

        for (int i = min_num_children; i <= max_num_children; i++) {
            list_num_childs.add(i+"");
        }

        // These adapters must exist before setSpinners runs, here and in the room listener,
        // because it only assigns them.
        adapter_adultes = new SpinnersAdapter(getContext(), list_num_adultes);
        adapter_childs = new SpinnersAdapter(getContext(), list_num_childs);
        setSpinners(item_chambres);


        txt_arrivee = (TextView) findViewById(R.id.txt_date_arrivee);
        txt_depart = (TextView) findViewById(R.id.txt_date_depart);

    }

    /**
     * Parses a stored limit, falling back to 0 when parsing throws: "5" gives 5, and "" gives 0
     * after the stack trace is printed.
     */
    private int limite(String valeur)
    {
        try
        {
            return Integer.parseInt(valeur);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Connects one row's adult and child spinners to the shared adapters; picking a child count
     * replaces that row's age spinners with one per child.
     */
    private void setSpinners(final View vi)
    {
        Spinner SpinnerAdultes = (Spinner) vi.findViewById(R.id.SpinnerAdultes);
        SpinnerAdultes.setAdapter(adapter_adultes);
        final Spinner SpinnerEnfant = (Spinner) vi.findViewById(R.id.SpinnerEnfant);
        SpinnerEnfant.setAdapter(adapter_childs);
        SpinnerEnfant.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                try
                {
                    // Turns the position back into a count, e.g. with a minimum of 0, position 2
                    // gives "2" and two age spinners.
                    String selected = list_num_childs.get(position);
                    final int num_enfants = Integer.parseInt(selected);
                    // Points the shared field at this row's container so later code works on the
                    // row just changed.
                    linear = (LinearLayout) vi.findViewById(R.id.rel_ages);
                    linear.removeAllViews();
                    if(num_enfants > 0)
                    {
                        vi.findViewById(R.id.txt_ages).setVisibility(View.VISIBLE);
                        linear.setVisibility(View.VISIBLE);
                        for (int i = 0; i < num_enfants; i++) {
                            // Converts 36 and 60 dp to pixels using the screen density, e.g. at
                            // density 2 the spinner is 120 by 72 px.
                            int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 36, getContext().getResources().getDisplayMetrics());
                            int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getContext().getResources().getDisplayMetrics());
                            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);

                            Spinner Spinner_age = new Spinner(getContext());
                            Spinner_age.setAdapter(adapter_age);
                            Spinner_age.setBackground(getContext().getResources().getDrawable(R.mipmap.bg_spinner));
                            Spinner_age.setLayoutParams(layoutParams);

                            linear.addView(Spinner_age);
                        }
                    }
                    else
                    {
                        // A count of 0 hides both the ages label and the empty container.
                        vi.findViewById(R.id.txt_ages).setVisibility(View.GONE);
                        linear.setVisibility(View.GONE);
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Calendar carries overflow across months and years, so adding 1 to a month's last day gives
     * the next month's first.
     */
    public Date addDays(Date date, int days)
    {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.DATE, days); //minus number would decrement the days
        return cal.getTime();
    }

    /**
     * Formats the arrival both ways and shows it; if the departure is not strictly later, it is
     * moved to arrival plus one day and reformatted before the checks run.
     */
    private void getDateFromDatePicker_arrivee() {
        String myFormat = "dd/MM/yyyy";
        String myFormat2 = "yyyy-MM-dd";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
        SimpleDateFormat sdf2 = new SimpleDateFormat(myFormat2, Locale.US);

        str_arrivee = sdf.format(Calendar_arrivee.getTime());
        str_arrivee2 = sdf2.format(Calendar_arrivee.getTime());
        txt_arrivee.setText(str_arrivee);

        if(!Calendar_depart.getTime().after(Calendar_arrivee.getTime()))
        {
            Date jplus1 = Calendar_arrivee.getTime();
            jplus1 = addDays(jplus1, 1);
            Calendar_depart.setTime(jplus1);
            getDateFromDatePicker_depart();
        }

        verif_dates();
    }

    /**
     * Formats and shows the departure, then refreshes validation; the arrival path also calls this
     * when it pushes the departure forward.
     */
    private void getDateFromDatePicker_depart() {
        String myFormat = "dd/MM/yyyy";
        String myFormat2 = "yyyy-MM-dd";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
        SimpleDateFormat sdf2 = new SimpleDateFormat(myFormat2, Locale.US);

        str_depart = sdf.format(Calendar_depart.getTime());
        str_depart2 = sdf2.format(Calendar_depart.getTime());
        txt_depart.setText(str_depart);
        verif_dates();
    }

    /**
     * Validates both dates as yyyy-MM-dd strings against tomorrow and swaps each field between
     * normal and error styling.
     */
    private void verif_dates()
    {
        boolean verif1 = false, verif2 = false;
        ImageView ic_arrivee = (ImageView) findViewById(R.id.ic_arrivee);
        ImageView ic_depart = (ImageView) findViewById(R.id.ic_depart);
        RelativeLayout rel_arrivee = (RelativeLayout) findViewById(R.id.arrivee);
        RelativeLayout rel_depart = (RelativeLayout) findViewById(R.id.depart);
        String myFormat = "yyyy-MM-dd";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
        Calendar calendar = Calendar.getInstance();
        Date current = calendar.getTime();
        // The reference is tomorrow, so today or earlier fails.
        String str_current = sdf.format(addDays(current, 1).getTime());

        if(str_arrivee2 != null)
        {
            // An unpicked date is "", which sorts before any date string, so it shows as an error
            // once the other date is checked.
            if(str_arrivee2.compareTo(str_current) < 0)
            {
                ic_arrivee.setImageResource(R.mipmap.ic_date2);
                rel_arrivee.setBackgroundResource(R.drawable.bg_edit_erreur);
            }
            else
            {
                verif1=true;
                ic_arrivee.setImageResource(R.mipmap.ic_date);
                rel_arrivee.setBackgroundResource(R.drawable.bg_edit);
            }
        }

        if(str_depart2 != null)
        {
            if(str_depart2.compareTo(str_current) < 0)
            {
                ic_depart.setImageResource(R.mipmap.ic_date2);
                rel_depart.setBackgroundResource(R.drawable.bg_edit_erreur);
            }
            else
            {
                if(str_arrivee2 != null)
                {
                    // Departure must be strictly after arrival; the same day fails.
                    if(str_depart2.compareTo(str_arrivee2) > 0)
                    {
                        verif2=true;
                        ic_depart.setImageResource(R.mipmap.ic_date);
                        rel_depart.setBackgroundResource(R.drawable.bg_edit);
                    }
                    else
                    {
                        ic_depart.setImageResource(R.mipmap.ic_date2);
                        rel_depart.setBackgroundResource(R.drawable.bg_edit_erreur);
                    }
                }
                else
                {
                    verif2=true;
                    ic_depart.setImageResource(R.mipmap.ic_date);
                    rel_depart.setBackgroundResource(R.drawable.bg_edit);
                }
            }
        }

        // Both dates must pass together for OK to proceed.
        verif_date = verif1 && verif2;
    }

    /**
     * Builds the query from the current selections, e.g.
     * "?city=all&check_in=...&room_count=1&adult_count[1]=2&child_count[1]=1&age_enfants[1][0]=5";
     * room indices start at 1 and child indices at 0.
     */
    private String makeUrlParams()
    {
        String url = "?city=", city;
        if(spinner_ville.getSelectedItemPosition() == 0)
        {
            city = "all";
        }
        else
        {
            city = Const.citys.get(spinner_ville.getSelectedItemPosition());
        }
        url += city+"&check_in="+str_arrivee+"&check_out="+str_depart+"&room_count="+nbr_chambres;

        for (int i = 0; i < nbr_chambres; i++) {
            // Positions map back through the same lists that fed the adapters, so those lists must
            // not change while the dialog is open.
            View chambre = list_chambres.get(i);
            Spinner spinner_adultes = (Spinner) chambre.findViewById(R.id.SpinnerAdultes);
            String adult_count = list_num_adultes.get(spinner_adultes.getSelectedItemPosition());
            Spinner spinner_children = (Spinner) chambre.findViewById(R.id.SpinnerEnfant);
            String child_count = list_num_childs.get(spinner_children.getSelectedItemPosition());
            url += "&adult_count["+(i+1)+"]="+adult_count+"&child_count["+(i+1)+"]="+child_count;

            int num_childs = 0;
            try
            {
                num_childs = Integer.parseInt(child_count);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            if(num_childs > 0)
            {
                linear = (LinearLayout) chambre.findViewById(R.id.rel_ages);

                for (int j = 0; j < num_childs; j++) {
                    // Reads the j-th age spinner of this row, which relies on the ages being
                    // rebuilt whenever the row's child count changes.
                    Spinner spinner = (Spinner) linear.getChildAt(j);
                    String age_enfants = list_ages_childs.get(spinner.getSelectedItemPosition());
                    url += "&age_enfants[" + (i + 1) + "][" + j + "]=" + age_enfants;
                }
            }
        }
        // Only spaces are encoded; other characters in city names or dates go out as they are.
        url = url.replace(" ", "%20");
        return url;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_fermer:
                dismiss();
                break;
            case R.id.btn_ok:
                // The query is built before the dates are checked, so it runs even when OK does
                // nothing.
                final String url = makeUrlParams();
                if(str_depart.length() > 0 && str_arrivee.length() > 0)
                {
                    // With both dates set but invalid, nothing more happens here; verif_dates has
                    // already styled the failing fields.
                    if(verif_date)
                    {
                        Log.e("code_hotel", "fff: "+code_hotel);
                        Intent i = new Intent(activity, ReservationHotelsActivity.class);
                        Bundle b = new Bundle();
                        b.putString("code_hotel", code_hotel);
                        b.putInt("nbr_chambres", nbr_chambres);
                        b.putString("url", url);
                        b.putString("str_arrivee", str_arrivee);
                        b.putString("str_depart", str_depart);
                        i.putExtras(b);
                        activity.startActivity(i);
                        dismiss();
                    }
                }
                else
                {
                    // Marks only the fields that have never been picked.
                    ImageView ic_arrivee = (ImageView) findViewById(R.id.ic_arrivee);
                    ImageView ic_depart = (ImageView) findViewById(R.id.ic_depart);
                    RelativeLayout rel_arrivee = (RelativeLayout) findViewById(R.id.arrivee);
                    RelativeLayout rel_depart = (RelativeLayout) findViewById(R.id.depart);
                    if(str_arrivee.length() == 0)
                    {
                        ic_arrivee.setImageResource(R.mipmap.ic_date2);
                        rel_arrivee.setBackgroundResource(R.drawable.bg_edit_erreur);
                    }
                    if(str_depart.length() == 0)
                    {
                        ic_depart.setImageResource(R.mipmap.ic_date2);
                        rel_depart.setBackgroundResource(R.drawable.bg_edit_erreur);
                    }
                }

                break;
            case R.id.btn_annuler:
                dismiss();
                break;
            case R.id.arrivee:
                DatePickerDialog.OnDateSetListener pDateSetListener = new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                        // Here we get the year,month,day of the date we selected in calender
                        // Store 'year', 'monthOfYear', 'dayOfMonth' in Calendar instance
                        Calendar_arrivee.set(Calendar.YEAR, year);
                        Calendar_arrivee.set(Calendar.MONTH, monthOfYear);
                        Calendar_arrivee.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        getDateFromDatePicker_arrivee();
                    }
                };

                DatePickerDialog dialog = new DatePickerDialog(activity, pDateSetListener, Calendar_arrivee
                        .get(Calendar.YEAR), Calendar_arrivee.get(Calendar.MONTH),
                        Calendar_arrivee.get(Calendar.DAY_OF_MONTH));

                // The earliest arrival is now plus 86,400,000 ms, which is tomorrow.
                dialog.getDatePicker().setMinDate(System.currentTimeMillis() + 24 * 60 * 60 * 1000);
                if(str_depart.length() > 0)
                {
                    // Once a departure exists, arrival is capped at one day before it.
                    dialog.getDatePicker().setMaxDate(Calendar_depart.getTimeInMillis() - 24 * 60 * 60 * 1000);
                }

                dialog.show();
                break;
            case R.id.depart:
                DatePickerDialog.OnDateSetListener pDateSetListener2 = new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                        // Here we get the year,month,day of the date we selected in calender
                        // Store 'year', 'monthOfYear', 'dayOfMonth' in Calendar instance
                        Calendar_depart.set(Calendar.YEAR, year);
                        Calendar_depart.set(Calendar.MONTH, monthOfYear);
                        Calendar_depart.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        getDateFromDatePicker_depart();
                    }
                };

                DatePickerDialog dialog2 = new DatePickerDialog(activity, pDateSetListener2, Calendar_depart
                        .get(Calendar.YEAR), Calendar_depart.get(Calendar.MONTH),
                        Calendar_depart.get(Calendar.DAY_OF_MONTH));

                // The earliest departure is one day after the arrival calendar, so with the
                // default arrival that is the day after tomorrow.
                dialog2.getDatePicker().setMinDate(Calendar_arrivee.getTimeInMillis() + 24 * 60 * 60 * 1000);

                dialog2.show();
                break;
            default:
                break;
        }

    }

    /**
     * Shows a progress view, then adds one age spinner to the shared container for each count
     * passed in; AsyncTask runs onPreExecute, onProgressUpdate and onPostExecute on the UI thread
     * and doInBackground on a worker.
     */
    private class UpdateSpinnersAges extends AsyncTask<String, Integer, String> {

        private ViewGroup item_age;
        private Spinner Spinner_age;

        @Override
        protected void onPreExecute() {
            linear.removeAllViews();
            // Runs once, appending "1" to the shared age list before the adapter is built.
            for (int i = 1; i <= 1; i++) {
                list_ages_childs.add(i+"");
            }
            adapter_age = new SpinnersAdapter(getContext(), list_ages_childs);
            Spinner_age = new Spinner(getContext());
            Spinner_age.setAdapter(adapter_age);

            findViewById(R.id.progress).setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {
            Log.e("nb_enf", params[0]);

            // Publishes one update per child; params[0] must parse as an integer or the background
            // step throws.
            for (int i = 0; i < Integer.parseInt(params[0]); i++) {
                publishProgress(i);
            }

            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            // Empties the age list, which is shared with makeUrlParams and every age spinner's
            // adapter.
            list_ages_childs.clear();
            findViewById(R.id.progress).setVisibility(View.GONE);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            linear.addView(Spinner_age);
        }
    }

}
