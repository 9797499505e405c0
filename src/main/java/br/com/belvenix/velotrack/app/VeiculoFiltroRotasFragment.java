/*
 * Collects a start and an end date-time for filtering a vehicle's routes and hands them back to
 * the calling activity. Tapping either grid sets startDate and opens a date picker; onDateSet
 * writes "dd/MM/yyyy" into the chosen text view and opens a time picker, whose onTimeSet appends "
 * HH:mm". The picker dialog fragments look this fragment up in the container
 * R.id.espaco_fragments_veiculo and use it as their listener, so it has to be the fragment held
 * there. Filtrar checks both texts and returns them with the device id as RESULT_OK, then finishes
 * the activity.
 */
package br.com.belvenix.velotrack.app;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import br.com.belvenix.velotrack.app.bean.Veiculo;
import br.com.belvenix.velotrack.app.util.Serializador;

import java.util.Calendar;

public class VeiculoFiltroRotasFragment extends Fragment implements DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener{

	private GridLayout gridDataInicial;
	private GridLayout gridDataFinal;
	
	private TextView textViewDataInicial;
	private TextView textViewDataFinal;
	
	private Button  botaoFiltrar;
	
	private Veiculo mVeiculo;
	
	/**
	 * Selects the text view the pickers write to: true for the start, false for the end. The grid
	 * taps set it, and it is reset to true after a time is chosen.
	 */
	private Boolean startDate = true;

    /**
     * The vehicle is passed as serialized bytes under "veiculo" and read back in onCreate; only
     * its device id is used, in the result.
     */
    public static VeiculoFiltroRotasFragment newInstance(Veiculo veiculo){
        Serializador<Veiculo> vs = new Serializador<Veiculo>();
        VeiculoFiltroRotasFragment fragment = new VeiculoFiltroRotasFragment();
        Bundle args = new Bundle();
        args.putByteArray("veiculo", vs.serializarObjeto(veiculo));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(getArguments()!=null){
			Serializador<Veiculo> sv = new Serializador<Veiculo>();
			mVeiculo = sv.deserializarObjeto(getArguments().getByteArray("veiculo"));
			
		}
	}
	
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		final View v = inflater.inflate(R.layout.fragment_filtro_rotas, container, false);
		
		
		gridDataInicial = (GridLayout)v.findViewById(R.id.fragment_filtro_rotas_grid_data_inicio);
		gridDataFinal = (GridLayout)v.findViewById(R.id.fragment_filtro_rotas_grid_data_fim);
		
		textViewDataInicial = (TextView) v.findViewById(R.id.fragment_filtro_rotas_data_inicio);
		textViewDataFinal = (TextView) v.findViewById(R.id.fragment_filtro_rotas_data_fim);
		
		botaoFiltrar = (Button) v.findViewById(R.id.fragment_filtro_rotas_botao_filtrar);
		
		gridDataInicial.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startDate = true;
				showDatePicker();
			}
		});
		
		gridDataFinal.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startDate = false;
				showDatePicker();
			}
		});
		
		botaoFiltrar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A complete value is 16 characters: "dd/MM/yyyy" is 10, and a space plus "HH:mm"
				// makes 16. A date without its time is 10 characters and is rejected.
				if(textViewDataInicial.getText().length()!=16)
					Toast.makeText(getActivity(), "É necessário selecionar a data e hora inicial.", Toast.LENGTH_LONG).show();
				else if(textViewDataFinal.getText().length()!=16)
					Toast.makeText(getActivity(), "É necessário selecionar a data e hora final.", Toast.LENGTH_LONG).show();
				else{

                    Intent i = new Intent();
                    i.putExtra("iddevice", mVeiculo.getIdDevice());
                    // getText returns a CharSequence, so both dates go into the Intent as
                    // CharSequence extras, not String.
                    i.putExtra("startDate", textViewDataInicial.getText());
                    i.putExtra("endDate", textViewDataFinal.getText());

                    // RESULT_OK with this Intent reaches the caller's onActivityResult once finish
                    // closes the activity.
                    getActivity().setResult(Activity.RESULT_OK, i);
                    getActivity().finish();
				}
					
			}
		});
		
		
		return v;
	}

    /**
     * DatePicker months run from 0, hence the +1: day 5 with month index 2 gives "05/03/" followed
     * by the year.
     */
    public void onDateSet(DatePicker view,int year, int month, int day) {

        // Only a visible picker writes text and opens the time picker.
        if(view.isShown()){
            TextView textViewData = startDate? textViewDataInicial : textViewDataFinal;
            textViewData.setText(
                    String.format("%02d", day)+"/"+
                            String.format("%02d", (month + 1))+"/"+
                            String.format("%02d", year)
            );
            showTimePicker();
        }



    }
    
    public static class TimePickerFragment extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            VeiculoFiltroRotasFragment veiculoFiltroRotasFragment = (VeiculoFiltroRotasFragment)getFragmentManager().findFragmentById(R.id.espaco_fragments_veiculo);
            
            
            // Start times default to 00:00 and end times to 23:59, in 24-hour mode.
            TimePickerDialog timePickerDialog = new TimePickerDialog(getActivity(), veiculoFiltroRotasFragment, veiculoFiltroRotasFragment.startDate?00:23, veiculoFiltroRotasFragment.startDate? 00:59, true);
            	
            return timePickerDialog;
        }
    }
    
    public static class DatePickerFragment extends DialogFragment{


        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);
            
            DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), (VeiculoFiltroRotasFragment)getFragmentManager().findFragmentById(R.id.espaco_fragments_veiculo), year, month, day);
            
            // Hides the calendar so only the spinner fields show.
            datePickerDialog.getDatePicker().setCalendarViewShown(false);
            return datePickerDialog;
        }


    }

    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

        if(view.isShown()){


            TextView textViewData = startDate? textViewDataInicial : textViewDataFinal;
            // Appends to the date already written; for example, hour 9 and minute 5 add " 09:05".
            // Because onDateSet rewrites the text first, a new date never keeps an old time.
            textViewData.setText(
                            textViewData.getText()+
                            " "+
                            String.format("%02d", hourOfDay)+
                            ":"+
                            String.format("%02d", minute)
            );
            startDate = true;
        }


    }


    /**
     * Each call shows a fresh dialog fragment under the tag "datePicker"; the picker finds its
     * listener through the fragment manager rather than holding a reference.
     */
    public void showDatePicker() {
        DialogFragment newFragment = new DatePickerFragment();
        newFragment.show(getFragmentManager(), "datePicker");
    }
    
    public void showTimePicker() {
        DialogFragment newFragment = new TimePickerFragment();
        newFragment.show(getFragmentManager(), "timePicker");
    }

}
